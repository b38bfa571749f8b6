package com.renretix.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks mobile phone numbers by the country of the store. The result is "OK" for a valid number
 * and "INVALID" otherwise.
 */
public class CodeValidator {

	// Mobile numbers as dialled inside each country, by country short name.
	private static final Map<String, String> MOBILE_PATTERNS = new HashMap<String, String>();
	static {
		// String.matches anchors both ends, so a pattern must cover the whole digit string:
		// "099123456" is 0, 9 and seven digits.
		MOBILE_PATTERNS.put("uy", "0?9\\d{7}");
		MOBILE_PATTERNS.put("ar", "0?\\d{10}");
		// Area code, an optional 9, then eight digits: "11912345678" and "1112345678" both pass.
		MOBILE_PATTERNS.put("br", "0?\\d{2}9?\\d{8}");
		MOBILE_PATTERNS.put("cl", "9\\d{8}");
		MOBILE_PATTERNS.put("co", "3\\d{9}");
		MOBILE_PATTERNS.put("ve", "0?4\\d{9}");
		MOBILE_PATTERNS.put("mx", "\\d{10}");
		MOBILE_PATTERNS.put("pe", "9\\d{8}");
		MOBILE_PATTERNS.put("pa", "6\\d{7}");
		MOBILE_PATTERNS.put("ec", "0?9\\d{8}");
		MOBILE_PATTERNS.put("py", "0?9\\d{8}");
		MOBILE_PATTERNS.put("pr", "\\d{10}");
	}

	// Any other country: a plain number of 7 to 15 digits.
	private static final String DEFAULT_PATTERN = "\\d{7,15}";

	/**
	 * Blanks, dashes, dots and brackets between the digits are ignored: for "uy", "099 123 456"
	 * is "OK" and "12345" is "INVALID".
	 */
	public static String validatePhone(String phone, String countryShortName) {
		if (phone == null) {
			return "INVALID";
		}
		// Only blanks, '-', '.', '(' and ')' are removed; a '+' is kept, so "+598 99 123 456"
		// never matches.
		String digits = phone.replaceAll("[\\s\\-.()]", "");
		// An unknown or null country falls back to DEFAULT_PATTERN.
		String pattern = MOBILE_PATTERNS.get(countryShortName);
		return digits.matches(pattern != null ? pattern : DEFAULT_PATTERN) ? "OK" : "INVALID";
	}

	/**
	 * The same check under the name the settings screen uses (the country code is its short name).
	 */
	public static String validate(String phone, String countryCode) {
		return validatePhone(phone, countryCode);
	}
}
