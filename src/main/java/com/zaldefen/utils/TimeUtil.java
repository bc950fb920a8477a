/*
 * Converts a Date by printing it as GMT wall-clock text and parsing that text in the default time
 * zone, which shifts the instant by the local offset. Only seconds precision and two-digit years
 * survive the conversion. If parsing fails, null is returned. Both formatters are created once and
 * reused.
 */
package com.zaldefen.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
	private static DateFormat dfGMT;
	private static DateFormat dfLocal;
	
	public static Date getLocalTime(Date gmtDate) {
		if (dfGMT == null) {
			dfGMT = new SimpleDateFormat("yy-MM-dd HH:mm:ss");		
		}
		dfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		String gmtString = dfGMT.format(gmtDate);
		
		if (dfLocal == null) {
			dfLocal = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		}
		
		Date localDate = null;
		try {
			localDate = dfLocal.parse(gmtString);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		return localDate;
	}
}
