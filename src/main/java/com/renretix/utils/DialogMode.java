package com.renretix.utils;

/**
 * Which option dialog the product screen has open: 35 multiple choice, 36 single choice.
 */
public class DialogMode {

	/**
	 * Static, so one value for the whole process; it starts at 0, which is neither mode.
	 */
	public static int current;
}
