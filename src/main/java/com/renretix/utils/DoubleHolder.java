package com.renretix.utils;

/**
 * A double value carried between steps of a computation; it starts at 0.
 */
public class DoubleHolder {

	/**
	 * The explicit 0 is the same value a double field gets by default.
	 */
	private double value = 0;

	public double getValue() {
		return value;
	}
}
