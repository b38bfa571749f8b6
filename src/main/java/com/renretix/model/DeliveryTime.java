package com.renretix.model;

/**
 * One delivery or pick-up time offered in the cart: the text shown and the date it stands for,
 * e.g. "2014-03-07T20:45:00Z" ("No Time" when the restaurant gives none).
 */
public class DeliveryTime {
	String label;
	String date;

	/**
	 * Both strings are kept as given; date is not parsed or checked here.
	 */
	public DeliveryTime(String label, String date) {
		this.label = label;
		this.date = date;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Same value as getLabel.
	 */
	public String getName() {
		return label;
	}

	public String getDate() {
		return date;
	}
}
