/*
 * Shared string constants naming configuration file types, a conversion-error marker and two
 * application codes.
 */
package com.draravel.ctp;

public class CTPConstants {
	
	public static final String TYPE_ECFG = "ECFG";
	public static final String TYPE_PCFG = "PCFG";
	public static final String CONVERSION_ERROR = "CONVERSION_ERROR";
	
	public static final String CC_APP = "cc";
	public static final String FE_APP = "fe";
}
