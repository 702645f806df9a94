/*
 * Checks that every text reader returns the sample with a newline ending each line, and that a
 * missing file gives an empty string. It also covers the ByteBuffer overload's size check,
 * readEcfgFile's wrapped error and conversion of hex to characters.
 */
package com.draravel.ctp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ReadFilesTest {
	
	/**
	 * It shares GTISConfigFileTest's sample, so it also needs the project root as working
	 * directory.
	 */
	private static final String SAMPLE = GTISConfigFileTest.SAMPLE;
	
	/** The sample file's text with a newline after every line, as the readers give it. */
	static String sampleText() throws IOException {
		// readAllLines drops the line endings, so joining with a newline and adding one at the end
		// gives every line, the last too, a newline, whatever the file itself uses.
		return String.join("\n", Files.readAllLines(Paths.get(SAMPLE))) + "\n";
	}
	
	@Test
	public void readersEndEveryLineWithANewline() throws Exception {
		String expected = sampleText();
		assertEquals(expected, ReadFiles.ReadFile(SAMPLE));
		assertEquals(expected, new ReadECFGContent().readECFGContent(SAMPLE).toString());
		assertEquals(expected, new ReadECFGContent().readOldECFGContent(SAMPLE).toString());
		assertEquals(expected, new ReadOldECFGContent().readOldECFGContent(SAMPLE).toString());
		assertEquals(expected, new ReadXcalContent().readXcalContent(SAMPLE).toString());
		assertEquals("", ReadFiles.ReadFile("examples/missing.xml"));
	}
	
	@Test
	public void byteBufferSmallerThanTheFileThrows() {
		// Sixteen bytes are far less than the sample needs.
		assertThrows(IOException.class, () -> ReadFiles.ReadFile(SAMPLE, ByteBuffer.allocate(16)));
	}
	
	@Test
	public void readEcfgFileLoadsTheSampleAndWrapsFailures() throws Exception {
		new ReadECFGFile().readEcfgFile(SAMPLE);
		// A Java source file is not a valid ECFG, and the failure comes back as an IOException
		// with a fixed message.
		IOException e = assertThrows(IOException.class, () -> new ReadECFGFile().readEcfgFile("examples/ScaleExample.java"));
		assertEquals("Failed to load ECM available param lists.", e.getMessage());
	}
	
	@Test
	public void hexBecomesCharacters() {
		assertEquals("AB", ConvertToScale.getScaledValue("4142"));
		// Built directly, without any parsed file, it gives the same result as ConvertToScale.
		assertEquals("AB", new Gtis4String(1, "S", Gtis4Param.Type.String).GetScaledValue("4142"));
	}
}
