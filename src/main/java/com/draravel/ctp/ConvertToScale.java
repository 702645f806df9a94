/*
 * Decodes a hex string into text, one character for every two hex digits; odd-length input throws.
 */
package com.draravel.ctp;

public class ConvertToScale {

	public static String getScaledValue(String raw) {
		String ret = "";
		for(int c=0; c<raw.length(); c+=2) {
			int val = Integer.parseInt(raw.substring(c, c+2), 16);
			ret += (char)val;
		}
		return ret;
	}
	
}
