package com.renretix.utils;

/**
 * Screen names sent to analytics, made from class simple names and tab names.
 */
public class ScreenNames {

	/**
	 * Drops an "Activity" suffix, turns underscores into blanks and splits the words of a camel
	 * case name: "CheckOutActivity" gives "Check Out", "Multiple_Choice" gives "Multiple Choice",
	 * "FragmentMenu" gives "Fragment Menu".
	 */
	public static String toScreenName(String name) {
		String screen = name;
		// The length check keeps a bare "Activity" whole instead of turning it into an empty name.
		if (screen.endsWith("Activity") && screen.length() > "Activity".length()) {
			screen = screen.substring(0, screen.length() - "Activity".length());
		}
		screen = screen.replace('_', ' ');
		// A blank goes only between a lower-case letter or digit and a capital, so "URLList" stays
		// as it is.
		screen = screen.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
		return screen.replaceAll("\\s+", " ").trim();
	}
}
