package com.draravel.ctp;

public class Gtis4FixedPoint extends Gtis4Param {
	
	private boolean _signed;
	private float _scalar;
	private float _offset;
	private int _length;
	
	public Gtis4FixedPoint(int id, String name, Type type, boolean signed, float scalar, float offset, int length) {
		super(id, name, type);
		_signed = signed;
		_scalar = scalar;
		_offset = offset;
		_length = length;
	}

	/* FORMAT DESCRIPTION (from GTIS)
	 * Fixed point data formats are unsigned integer representations. Scaling is based on the field called 
	 * scalar_multipler and offset is specified in the field called scalar_offset. The calculation is
	 * scaled_value = (value * scalar_multiplier) + scalar_offset 
	 */
	public double GetScaledValue(String raw) {
		// Convert value from ECM to dec format
		long rawLong = Long.parseLong(raw, 16);
		
		// The length of hex value determines how many bits are there
		// So if data is "FF" then byte is 8 bits & word is 16 bits
		if(_signed) {
			// _length is in bytes. For length 1 and raw "FF", 255 has bit 7 set, so it becomes
			// -128 + 127 = -1.
			long highBit = rawLong >> 8*_length-1; // index start from 0
			
			if(highBit == 1) {
				rawLong = -(1L << (8*_length-1)) + (rawLong - (1L << (8*_length-1)));
			}
		}
		
		// raw * scalar + offset is computed in float, then widened to double.
		double scaled = (rawLong * _scalar) + _offset;
		
		return scaled;
	}
}
