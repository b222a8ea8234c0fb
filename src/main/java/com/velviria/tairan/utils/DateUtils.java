/*
 * Parses a "yyyy-MM-dd HH:mm:ss" string in the default time zone and returns its epoch
 * milliseconds as text, or null when parsing fails.
 */
package com.velviria.tairan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {
	public static String parseToMillis(String dateStr){
		SimpleDateFormat sdfResult = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return String.valueOf(sdfResult.parse(dateStr).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
