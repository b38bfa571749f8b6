package com.renretix.utils;

import java.text.DateFormatSymbols;

/**
 * Month names for dates shown as "07 <month>, 2014", in the app's current language.
 */
public class DateFormatter {

	/**
	 * 1 is January and 12 December; any other number gives an empty name.
	 */
	public static String getMonthName(int month) {
		if (month < 1 || month > 12) {
			return "";
		}
		// The default locale is read on each call, so the name follows a change of language.
		return DateFormatSymbols.getInstance().getMonths()[month - 1];
	}

	/**
	 * The month as written in a date, e.g. "03".
	 */
	public static String getMonthName(String month) {
		// Leading zeros and blanks are dropped: " 03" is 3, March; text that is not a number
		// throws NumberFormatException.
		return getMonthName(Integer.parseInt(month.trim()));
	}
}
