package com.renretix.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a decimal number out of a text such as a price or a version name.
 */
public class PriceParser {

	/**
	 * A leading minus is kept, so "-3" gives -3.0. No sign other than minus is read.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * Returns the first decimal number in the text, a comma being read as the decimal point:
	 * "2.1" gives 2.1, "2.1.3" gives 2.1, "$ 12,50" gives 12.5. A null text or one without digits
	 * gives 0.
	 */
	public static Double parsePrice(String text) {
		if (text == null) {
			return 0.0;
		}
		// Commas turn into points before matching, so thousands separators are not understood.
		// "1,234.5" becomes "1.234.5" and gives 1.234.
		Matcher matcher = NUMBER.matcher(text.replace(',', '.'));
		return matcher.find() ? Double.valueOf(matcher.group()) : 0.0;
	}
}
