package com.draravel.ctp;

/**
 * raw holds the 32 IEEE 754 bits in hex, so "3F800000" gives 1.0.
 */
public class Gtis4FloatingPoint extends Gtis4Param {

	public Gtis4FloatingPoint(int id, String name, Type type) {
		super(id, name, type);
	}

	/* Format Description (from GTIS):
	 * Floating point data representations utilize the IEEE 754 format.
	 */
	public double GetScaledValue(String raw) {	
		//convert raw to 32 bit binary
		return Float.intBitsToFloat((int)Long.parseLong(raw, 16));
	}

}
