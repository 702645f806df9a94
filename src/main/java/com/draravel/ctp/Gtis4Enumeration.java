package com.draravel.ctp;

import java.util.Hashtable;

public class Gtis4Enumeration extends Gtis4Param {
	
	private Hashtable<Integer, String> _pairs;

	public Gtis4Enumeration(int id, String name, Type type) {
		super(id, name, type);
		_pairs = new Hashtable<Integer, String>();
	}

	/* FORMAT DESCRIPTION (from GTIS):
	 * Enumerations are a list of discrete values that represent a non-numeric list of possible values for a parameter. 
	 */
	public void AddPair(int numVal, String symVal) {
		// A repeated numeric value replaces its earlier symbol.
		_pairs.put(numVal, symVal);
	}
	
	public String GetScaledValue(String raw) {
		// raw is hex, so "0A" looks up 10. The result is null when no pair has that value.
		return _pairs.get(Integer.parseInt(raw, 16));
	}
	
}
