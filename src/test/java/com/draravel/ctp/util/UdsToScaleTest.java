package com.draravel.ctp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.Test;

public class UdsToScaleTest {
	
	// One test, since the parsed config is static: getScaled throws only before any initialize.
	@Test
	public void scalesOnlyAfterInitialize() throws Exception {
		assertThrows(Exception.class, () -> UdsToScale.getScaled(4, "0100"));
		assertThrows(IOException.class, () -> UdsToScale.initialize("examples/missing.xml"));
		UdsToScale.initialize("examples/sample_gtis.xml");
		assertEquals("32.0", UdsToScale.getScaled("4", "0100"));
		assertEquals("On", UdsToScale.getScaled(7, "01"));
	}
}
