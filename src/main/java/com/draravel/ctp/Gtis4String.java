package com.draravel.ctp;

////////////////////////////////////////////////////////////////////////////
//  Gtis4String Class...handles Gtis4 data of type String
////////////////////////////////////////////////////////////////////////////

public class Gtis4String extends Gtis4Param
{

	public Gtis4String(int id, String name, Type type){super(id, name, type);}

	/**
	 * Each pair of hex digits becomes one char, so "4142" gives "AB"; an empty value gives "", and
	 * an odd length makes substring throw.
	 */
	public String GetScaledValue(String value)
	{
		String ret = "";	
		
		for (int c = 0; c < value.length(); c+=2)
		{
			int val = Integer.parseInt(value.substring(c, c+2), 16);
			ret += (char)val;
		}
		
		return ret;
	}//end GetScaledValue()
	
}    // end class Gtis4String
