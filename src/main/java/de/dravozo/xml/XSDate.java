package de.dravozo.xml;

import de.dravozo.util.DateTZ;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Helper class for handling the important date type of the XML world.
 */
public final class XSDate {
	
	
	/**
	 * length of each month in the default year
	 */
	private static final int [] MONTHS  = {31,28,31,30,31,30,31,31,30,31,30,31};

	/**
	 * epoch year for the gregorian calendar. corresponds to 0
	 */
	private static final int EPOCH_YEAR  = 1970;

	/**
	 * multiplication factor for seconds
	 */
	private static final int MULT_SEC  = 1000;
	
	/**
	 * multiplication factor for minutes
	 */
	private static final int MULT_MIN  = 1000 * 60;
	
	/**
	 * multiplication factor for hours
	 */
	private static final int MULT_HOUR  = 1000 * 60 * 60;
	
	/**
	 * multiplication factor for days
	 */
	private static final int MULT_DAY  = 1000 * 60 * 60 * 24;
	
	/**
	 * constant flag for selecting date format
	 */
	public static final int TYPE_DATE = 1;
	
	/**
	 * constant flag for selecting time format
	 */
	public static final int TYPE_TIME = 2;
	
	/**
	 * constant flag for selecting date and time format
	 */
	public static final int TYPE_DATE_TIME = 3;
	
	
	/**
	 * Shared calendar instance, created lazily.
	 */
	private static Calendar calDateToXs = null;
	
	
	/**
	 * Only correct for 0 to 99; larger values give non-digit characters.
	 */
	private static void formatDoubleDigit (StringBuffer buf, int i) {
		buf.append ((char)('0'+i/10));
		buf.append ((char)('0'+i%10));
	}

	
	/**
	 * Stringify a date in ISO format.
	 * @param date 
	 * @param type One of {@link #TYPE_DATE}, {@link #TYPE_DATE_TIME} or
	 * {@link #TYPE_TIME} determining the way, how to put together resulting string of {@link DateTZ} object.
	 * @return String interpretation of this date.
	 */
	public static synchronized String dateTZToXs (DateTZ date, int type) {
		if (date == null)
			throw new IllegalArgumentException ("argument date must not be null");
		
		if (type != TYPE_DATE && type != TYPE_DATE_TIME && type != TYPE_TIME)
			throw new IllegalArgumentException ("argument type must be TYPE_DATE, TYPE_TIME or TYPE_DATE_TIME");

		// The shared calendar is created on first use; this method is synchronized because the
		// calendar is mutable.
		if (calDateToXs == null) {
			calDateToXs = Calendar.getInstance();
			calDateToXs.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		
		// Fields are read in GMT, so the stored offset affects only the printed suffix, not the
		// digits.
		calDateToXs.setTime (date);
		
		StringBuffer buf = new StringBuffer ();

		if ((type & TYPE_DATE) != 0) { // if date is required
			//begin YYYY
			int year = calDateToXs.get (Calendar.YEAR);
			// The year is split into two pairs, e.g. 2024 gives "20" and "24"; years above 9999 do
			// not fit.
			formatDoubleDigit (buf, year / 100);
			formatDoubleDigit (buf, year % 100);
			//end YYYY
			buf.append ('-');
			//begin MM
			formatDoubleDigit (buf, calDateToXs.get(Calendar.MONTH)-Calendar.JANUARY+1);
			//end MM
			buf.append ('-');
			//begin DD
			formatDoubleDigit (buf, calDateToXs.get(Calendar.DAY_OF_MONTH));
			//end DD
			//begin T
			if (type == TYPE_DATE_TIME) {
				// TYPE_DATE_TIME is TYPE_DATE | TYPE_TIME, so both blocks run for it.
				buf.append ("T");
			}
			//end T
		}
		
		
		if ((type & TYPE_TIME) != 0) { // if time is needed
    		//begin HH
    		formatDoubleDigit (buf, calDateToXs.get(Calendar.HOUR_OF_DAY));
    		//end HH
    		buf.append (':');
    		//begin MM
    		formatDoubleDigit (buf, calDateToXs.get(Calendar.MINUTE));
    		//end MM
    		buf.append (':');
    		//begin SS
    		formatDoubleDigit (buf, calDateToXs.get(Calendar.SECOND));
    		buf.append ('.');
    		//end SS
    		//begin xxx
    		int ms = calDateToXs.get(Calendar.MILLISECOND);
    		// Milliseconds take three digits, e.g. 7 gives "007".
    		buf.append ((char)('0'+ms/100));
    		formatDoubleDigit (buf, ms%100);
    		//end xxx
    		//begin TZ
            if (date.getOffset() == 0) {
                buf.append ('Z');
            } else if (date.getOffset() > 0) {
        		buf.append ('+');
        		// An offset of 19800000 ms gives "+05:30".
        		formatDoubleDigit (buf, date.getOffset() / MULT_HOUR);
        		buf.append (':');
        		formatDoubleDigit (buf, date.getOffset() % MULT_HOUR / MULT_MIN);
            } else {
                buf.append ('-');
                formatDoubleDigit (buf, Math.abs(date.getOffset()) / MULT_HOUR);
                buf.append (':');
                formatDoubleDigit (buf, Math.abs(date.getOffset()) % MULT_HOUR / MULT_MIN);
            }
    		//end TZ
		} 
		
		return buf.toString ();
	}
	
	
	
	/**
	 * Parse an ISO-formated String into a {@link DateTZ} object.
	 * Gregorian calendar support.
	 * @param xsDate Some ISO XML date including time zone or "Z" for a zero time zone.
	 * @param type One of {@link #TYPE_DATE}, {@link #TYPE_DATE_TIME} or
	 * {@link #TYPE_TIME}.
	 * @return A {@link DateTZ} object until levels of milliseconds.
	 * @throws IllegalArgumentException
	 */	
	public static DateTZ xsToDateTZ (String xsDate, int type) throws IllegalArgumentException {
		if (xsDate == null)
			throw new IllegalArgumentException ("argument text must not be null");

		if (type != TYPE_DATE && type != TYPE_DATE_TIME && type != TYPE_TIME)
			throw new IllegalArgumentException ("argument type must be ID_DATE, ID_TIME or ID_DATE_AND_TIME");
		
		char [] dd = xsDate.toCharArray();

		int year   = EPOCH_YEAR;
		int month  = 1;
		int day    = 1;
		int hour   = 0;
		int min    = 0;
		int sec    = 0;
		int ms     = 0;
		int offset = 0;
		int zh     = 0;
		int zm     = 0;
		int startYear = 0;
		int startMonth = 5;
		int startDay = 8;

		boolean posOffset = false;
		
		String timeText = ((type & TYPE_TIME) != 0) ? xsDate : null;
		
		try {
			if ( (type & TYPE_DATE) != 0) { // if date part is required
				// A colon at index 2 means the text starts with a time, so the date part is
				// skipped and the whole text is read as the time.
				if (dd[2] != ':') {
			        // A digit at index 4 means the "YYYYMMDD" form, e.g. "20240315" reads month at
			        // 4 and day at 6.
			        if (dd[4] >= '0' && dd[4] <= '9') {
			            // compact form without separators between year, month and day
			            startMonth = 4;
			            startDay   = 6;
			        }
	    			//begin YYYY
	    			year = getInt (dd, startYear, startYear+4);
	    			//end YYYY
	    			//begin MM
					month = getInt (dd, startMonth, startMonth+2);
	    			if (month > 12 || month < 1)
						throw new IllegalArgumentException ("Month is not in range 1-12.");
	    			//end MM
	    			//begin DD
					day = getInt (dd, startDay, startDay+2);
	    			//end DD
	    			if (type == TYPE_DATE_TIME && xsDate.length() >= startDay+3)
	    			    timeText = xsDate.substring(startDay+3); // string after the date and the 'T'
	    			else
	    			    timeText = null;
				}
			}
			if ( timeText != null) { // if time is required
				dd = timeText.toCharArray(); // use string only after date
				//begin HH
				hour = getInt (dd, 0, 2);
				//end HH
				//begin MM
				min = getInt (dd, 3, 5);
				//end MM
				//begin SS
				sec = getInt (dd, 6, 8);
				//end SS
				
				int pos = 8;
				//begin ms
				if (pos < dd.length && dd[pos] == '.') {
					// Fraction digits are weighted 100, 10, 1; a fourth digit and beyond adds 0.
					int f = 100;
					while (true) {
						pos++;
						char d = dd[pos];
						if (d < '0' || d > '9')
							break;
						ms += (d - '0') * f;
						f /= 10;
						
						if (pos+1 >= dd.length) {// done
							pos++;
							break;
						}
					}
				}
				//end ms
				
				if (pos < dd.length) {
					if (dd[pos] == '+' || dd[pos] == '-') { // normal time zone convention
						//begin TZ (using legacy code for getting xx[:]yy substring)
						posOffset = dd[pos] == '+';
						// Skips one char after the sign when a "Z" follows it and three when a "G"
						// follows it.
						int max = pos + 1 + (dd[pos+1]=='Z'?1:0) + (dd[pos+1]=='G'?3:0);
						int length = dd.length-max;
						for (int k=dd.length-length; k<dd.length; k++) {
							if (dd[k] == ':') {
								length--;
								break;
							}
						}
						// Length counts offset digits without the colon: 4 for "05:30" or "0530",
						// 3 for "5:30".
						switch (length) {
						case 4:
							zh = getInt (dd, pos+1, pos+3);
							zm = getInt (dd, dd.length-2, dd.length);
							break;
						case 3:
							zh = getInt (dd, pos+1, pos+2);
							zm = getInt (dd, dd.length-2, dd.length-1) * 10;
							break;
						case 2: case 1:
							zh = getInt (dd, pos+1, dd.length);
							break;
						case 0: // timezone not set diff=0
							break;
						default:
							throw new IllegalArgumentException ("XSDate illegal time zone!");
						}
						if(posOffset)
							offset = zh * MULT_HOUR + zm * MULT_MIN;
						else
							offset = -(zh * MULT_HOUR + zm * MULT_MIN);
						//end TZ
					} else if (dd[pos] == 'Z') { // zero offset
					    offset = 0;
					} else
						throw new IllegalArgumentException ("XSDate illegal time zone!");
				} else
				    offset = 0;
			}
		} catch (NumberFormatException n) {
			throw new IllegalArgumentException ("XSDate non-numbers in time format where they are not expected");
		} catch (Exception a) {
			// Catches index errors from text too short for the fixed positions.
			throw new IllegalArgumentException ("XSDate illegal time format");
		}
		
		// The offset is stored separately and not subtracted, so the time fields are taken as UTC.
		return new DateTZ (getTime(year, month, day, hour, min, sec, ms, 0), offset);
	}

	
	
	/**
	 * Yes this function does not support sign (future negative timestamps).
	 * @param charArray Array of chars cloning a number in decimal notation only.
	 * @param min, Starting Offset of the number in the character array. 
	 * @param max, Index after the last digit of the number (exclusive).
	 * @return number as integer.
	 */
	private static int getInt(char[] charArray, int min, int max) {
		int ret = 0;
		for (int i=min; i < max; i++) {
			int val = charArray[i];
			if (val < '0' || val > '9')
		        throw new NumberFormatException("could not parse integer");
			// string to number
			ret = ret*10 + (val - '0');
		}
		return ret;
	}


	
	/**
	 * Calculate total time.
	 * Arithmetic error may happen.
	 * @param y year, 
	 * @param m month, 
	 * @param d day, 
	 * @param h hour, 
	 * @param min minutes, 
	 * @param s seconds, 
	 * @param ms milli seconds, 
	 * @param o offset, 
	 * @return unix time.
	 */
	private static long getTime(long y, long m, long d, long h, long min, long s, long ms, long o) {
		long time = ms;
		
		time  += s   * MULT_SEC;
		time  += min * MULT_MIN;
		time  += h   * MULT_HOUR;
		time  += (d - 1) * MULT_DAY;
		
		time += getMonth(y,m);
		
		// support negative time: keep this if else.
		if (y < EPOCH_YEAR) { 
			// For years before 1970 the year span is subtracted, giving a negative time.
			time = -time;
			time += getYear(y);
			time = -time;
		} else {
			time += getYear(y);
		}
		
		time += o;
		return time;
	}
	
	
	/**
	 * The Gregorian leap year rule, used by both getMonth and getYear.
	 */
	private static boolean isLeapYear(long y) {
		return y % 4 == 0 && (y % 100 != 0 || y % 400 == 0);
	}

	private static long getMonth(long y, long m) {
		long tmp = 0;

		//leap year
		if (isLeapYear(y) && m > 2) {
			tmp++;
		}
		//month array starts with 1.
		for (int i=1; i<m; i++) {
			tmp+=MONTHS[i-1];
		}

		tmp *= MULT_DAY;
		
		return tmp;
	}

	
	private static long getYear(long y) {
		long tmp = 0;

		int start;
		int end;
		
		if (y < EPOCH_YEAR) { // switch if necessary
			start = (int)y;
			end = EPOCH_YEAR;
		} else {
			start = EPOCH_YEAR;
			end = (int)y;
		}
		
		for (int i=start; i<end; i++) {
			// Same Gregorian leap year rule as getMonth, e.g. 1970 to 1972 adds 365 + 365 days.
			if (isLeapYear(i)) tmp+=366;
			else  tmp+=365;
		}
		tmp *= MULT_DAY;
		
		return tmp;
	}
	
}
