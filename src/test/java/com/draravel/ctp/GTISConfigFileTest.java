/*
 * Tests GTISConfigFile against the sample file and against small XML strings written inline. Every
 * test builds a fresh config through one of the two helpers. The tests check header getters,
 * scaling for each data type, name lookups, the prod_accessible parameter table, CCL periods, and
 * which faulty input throws and which is tolerated.
 */
package com.draravel.ctp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Hashtable;

import org.junit.Test;

public class GTISConfigFileTest {
	
	/**
	 * Package-visible so that HdfsTest and ReadFilesTest read the same sample; being relative, it
	 * resolves against the working directory, so the tests must run from the project root.
	 */
	static final String SAMPLE = "examples/sample_gtis.xml";
	
	/**
	 * No ECFG header here, and both parameters share the decimal format, so the two ids differ
	 * only in sign; that is what integerSignDecidesItsBranch relies on.
	 */
	private static final String INTEGERS = "<gtis xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
			+ "<parameter name=\"Signed\"><id>1</id><data_type xsi:type=\"Integer\"><sign>S</sign><display_format>decimal</display_format></data_type></parameter>"
			+ "<parameter name=\"Unsigned\"><id>2</id><data_type xsi:type=\"Integer\"><sign>U</sign><display_format>decimal</display_format></data_type></parameter>"
			+ "</gtis>";
	
	/**
	 * A file path goes with the flag true, while parseText passes the XML text itself with false.
	 */
	private static GTISConfigFile parseSample() throws Exception {
		GTISConfigFile config = new GTISConfigFile();
		config.ParseFile(SAMPLE, true);
		return config;
	}
	
	/**
	 * The fileType decides whether an ECFG header is demanded, as ecfgNeedsAHeaderWhilePcfgDoesNot
	 * shows.
	 */
	private static GTISConfigFile parseText(String xml, String fileType) throws Exception {
		GTISConfigFile config = new GTISConfigFile();
		config.ParseFile(xml, false, fileType);
		return config;
	}
	
	@Test
	public void parsesTheEcfgHeaderFromALocalFile() throws Exception {
		GTISConfigFile config = parseSample();
		assertEquals("CAL-01.02", config.GetCalVersion());
		assertEquals("PROD42", config.GetProdID());
		assertEquals("Sample engine calibration", config.GetFileDescriptor());
	}
	
	@Test
	public void ecfgNeedsAHeaderWhilePcfgDoesNot() throws Exception {
		// The same headerless text fails as ECFG, but as PCFG it parses and the header getters
		// just return null.
		assertThrows(java.rmi.UnexpectedException.class, () -> parseText(INTEGERS, CTPConstants.TYPE_ECFG));
		GTISConfigFile pcfg = parseText(INTEGERS, CTPConstants.TYPE_PCFG);
		assertEquals("Signed", pcfg.GetName(1));
		assertNull(pcfg.GetCalVersion());
	}
	
	@Test
	public void scalesEachTypeByItsParameter() throws Exception {
		GTISConfigFile config = parseSample();
		// Each sample id has a different data type, so one expectation per id pins each scaling
		// branch, including padding such as the leading space for id 12.
		assertEquals("AB", config.GetScaledValue(1, "4142"));
		assertEquals("00FF", config.GetScaledValue(2, "00FF"));
		assertEquals("010285000000", config.GetScaledValue(3, "5265C00"));
		assertEquals(" 185", config.GetScaledValue(12, "0"));
		// Ids 3 and 13 get the same hex, yet 13 yields only the first six characters of 3's
		// result, so the output depends on the parameter's settings and not only on the hex.
		assertEquals("010285", config.GetScaledValue(13, "5265C00"));
		assertEquals("32.0", config.GetScaledValue(4, "0100"));
		assertEquals("9.5", config.GetScaledValue(5, "FF"));
		// Pinning both FF and 7F for id 5 catches any change in how that type handles the high bit
		// or the offset.
		assertEquals("73.5", config.GetScaledValue(5, "7F"));
		assertEquals("1.5", config.GetScaledValue(6, "3FC00000"));
		assertEquals("On", config.GetScaledValue(7, "01"));
		assertEquals("4294967295", config.GetScaledValue(8, "FFFFFFFF"));
		assertEquals("192.168.0.1", config.GetScaledValue(11, "C0A80001"));
	}
	
	@Test
	public void unsupportedTypesAndUnknownIdsGiveEmpty() throws Exception {
		GTISConfigFile config = parseSample();
		// Id 14 exists but its type is not scaled, and id 99 is absent; both give an empty string
		// instead of throwing.
		assertEquals("", config.GetScaledValue(14, "01"));
		assertEquals("", config.GetScaledValue(99, "01"));
	}
	
	@Test
	public void unknownDateResolutionThrows() throws Exception {
		GTISConfigFile config = parseText("<gtis xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><parameter name=\"T\"><id>1</id>"
				+ "<data_type xsi:type=\"Date_Time_Stamp\"><display_resolution>month</display_resolution></data_type></parameter></gtis>",
				CTPConstants.TYPE_PCFG);
		// Parsing accepts the unknown display_resolution, and the error only appears when a value
		// is scaled.
		assertEquals("Resolution not recognized.", assertThrows(Exception.class, () -> config.GetScaledValue(1, "0")).getMessage());
	}
	
	@Test
	public void integerSignDecidesItsBranch() throws Exception {
		GTISConfigFile config = parseText(INTEGERS, CTPConstants.TYPE_PCFG);
		assertEquals("127", config.GetScaledValue(1, "7F"));
		assertEquals("127", config.GetScaledValue(2, "7F"));
		assertEquals("4294967295", config.GetScaledValue(2, "FFFFFFFF"));
		// The signed branch rejects FFFFFFFF with NumberFormatException, while the unsigned one
		// returns 4294967295 for the same hex.
		assertThrows(NumberFormatException.class, () -> config.GetScaledValue(1, "FFFFFFFF"));
	}
	
	@Test
	public void namesAndProdAccessibleParameters() throws Exception {
		GTISConfigFile config = parseSample();
		assertEquals("Build_Date", config.GetName(13));
		assertEquals("", config.GetName(99));
		
		Hashtable<Integer, String> tis = config.GetAllTISParams();
		// Ten sample parameters are prod_accessible; id 13 has a name but is left out.
		assertEquals(10, tis.size());
		assertEquals("Fan_Mode", tis.get(7));
		assertNull(tis.get(13));
		
		Hashtable<Integer, Integer> periods = new Hashtable<Integer, Integer>();
		periods.put(1, 60);
		periods.put(13, 60);
		periods.put(99, 60);
		Hashtable<Integer, Integer> expected = new Hashtable<Integer, Integer>();
		expected.put(1, 60);
		// Only ids in the prod_accessible table survive, so 13 (known) and 99 (unknown) are both
		// dropped.
		assertEquals(expected, config.FilterOutParameters(periods));
	}
	
	@Test
	public void requiredParametersForCCL() throws Exception {
		GTISConfigFile config = parseSample();
		Hashtable<Integer, Integer> expected = new Hashtable<Integer, Integer>();
		expected.put(1, 600);
		expected.put(2, 3600);
		for(int id : new int[] {4, 5, 6, 7, 8, 9}) {
			expected.put(id, 600);
		}
		// With 600, every listed id gets 600 except id 2, which keeps 3600; the no-argument
		// overload gives id 1 86400.
		assertEquals(expected, config.GetRequiredParametersForCCL(600));
		assertEquals(Integer.valueOf(86400), config.GetRequiredParametersForCCL().get(1));
	}
	
	@Test
	public void partsThatCannotBeResolvedDoNotAbortTheParse() throws Exception {
		GTISConfigFile config = parseText("<gtis xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<parameter name=\"NoType\"><id>1</id><prod_accessible/></parameter>"
				+ "<parameter name=\"NoValues\"><id>2</id><data_type xsi:type=\"Enumeration\"/><prod_accessible/></parameter>"
				+ "<rule><rule:category>Enum Options Limit</rule:category><rule:script>NoType IN Hidden</rule:script></rule></gtis>",
				CTPConstants.TYPE_PCFG);
		// A parameter without a type, an enumeration without values and a rule naming them do not
		// abort the parse.
		assertEquals("NoValues", config.GetAllTISParams().get(2));
	}
	
	@Test
	public void derivedLimitWithoutLessOrEqualThrows() throws Exception {
		Exception e = assertThrows(Exception.class, () -> parseText(
				"<gtis><rule><rule:category>Derived Limit</rule:category><rule:script>A &gt; B</rule:script></rule></gtis>",
				CTPConstants.TYPE_PCFG));
		// The message comes from parsing, not scaling; &gt; is just an escaped > in the XML.
		assertEquals("ECFG file format invalid. Did not have <= in limit rule.", e.getMessage());
	}
}
