/*
 * Formats a hex raw value by its display format: dot_notation prints four byte pairs as dotted
 * decimal, hex returns the raw text unchanged, and any other format parses the value as signed int
 * or unsigned long.
 */
package com.draravel.ctp;

public class Gtis4Integer extends Gtis4Param {
	
	boolean _signed;
	String _dispFormat;

	public Gtis4Integer(int id, String name, Type type, boolean signed, String dispFormat) {
		super(id, name, type);
		_signed = signed;
		_dispFormat = dispFormat;
	}
	
	public String GetScaledValue(String raw) {
		if(_dispFormat.equals("dot_notation")) {
			String dot = Integer.toString(Integer.parseInt(raw.substring(0, 2), 16));
			dot += '.';
			dot += Integer.toString(Integer.parseInt(raw.substring(2, 4), 16));
			dot += '.';
			dot += Integer.toString(Integer.parseInt(raw.substring(4, 6), 16));
			dot += '.';
			dot += Integer.toString(Integer.parseInt(raw.substring(6, 8), 16));
			return dot;
		} else if(_dispFormat.equals("hex")) {
			return raw;
		} else {
			if(_signed) {
				// Radix-16 parsing has no two's-complement reading: "FF" gives 255, and eight
				// digits above 7FFFFFFF throw.
				return Integer.toString(Integer.parseInt(raw, 16));			
			} else {
				return Long.toString(Long.parseLong(raw, 16));
			}
		}
	}

}
