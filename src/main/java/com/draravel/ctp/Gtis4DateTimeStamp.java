package com.draravel.ctp;

import java.util.Calendar;
import java.util.TimeZone;

public class Gtis4DateTimeStamp extends Gtis4Param {
	
	private String _res;
	
	public Gtis4DateTimeStamp(int id, String name, Type type, String resolution) {
		super(id, name, type);
		_res = resolution;
	}
	
	/* FORMAT DESCRIPTION (from GTIS):
	 * Date/time stamps are designated using millisecond increments from January 1st, 1985. 
	 * 
	 * Get the Milliseconds value from ECM (Add: 473385600000) to get the time in milliseconds from Jan 1st 1970
	 */
	public String GetScaledValue(String raw) throws Exception {
		
		// Get Parameter value(Milliseconds from January 1st, 1985) from ECM 
		//and add it to epoch value of January 1st, 1985 (473385600000 millisecs)
		// Get GMT TimeZone calendar instance
		Calendar timestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// clear() zeroes the millisecond field, which set(...) would otherwise leave at the
		// current time's value.
		timestamp.clear();
		timestamp.set(1985, Calendar.JANUARY, 1, 0, 0, 0);
		long ecmEpochOffset = timestamp.getTimeInMillis();
		// raw is a hex count of milliseconds since 1985-01-01 GMT. A value over 16 hex digits, or
		// above the long range, throws.
		long millisFromECM = Long.parseLong(raw, 16);
		long millisSinceEpoch = ecmEpochOffset + millisFromECM; 
		
		//create calendar for epoch information
		timestamp.setTimeInMillis(millisSinceEpoch);
		
		String ret;
		
		// Fields are read in GMT. %ty gives the year's last two digits. Week numbers follow
		// the default locale's Calendar rules. An unrecognized resolution throws.
		if( _res.equals("week") ) {
			//get week	
			ret = String.format("%2d%ty", timestamp.get(Calendar.WEEK_OF_YEAR), timestamp);
		} else if ( _res.equals("day") ) {
			//get month, day, year
			ret = String.format("%1$tm%1$td%1$ty", timestamp);
		} else if ( _res.equals("second") ) {
			//get month, day, year, hour, min, sec
			ret = String.format("%1$tm%1$td%1$ty%1$tH%1$tM%1$tS", timestamp);
		} else {
			throw new Exception("Resolution not recognized.");
		}
		
		return ret;
	}
	
}
