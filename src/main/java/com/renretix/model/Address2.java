package com.renretix.model;

import java.io.Serializable;

/**
 * One street found for a Brazilian CEP, filled by AddressParser2: the street type ("prefix", e.g.
 * "Rua") and the street name, with area, city and state.
 */
public class Address2 implements Serializable {
	/**
	 * Package-private fields without setters, so only classes in com.renretix.model can assign
	 * them.
	 */
	String area;
	String city;
	String prefix;
	String street;
	String state;
	String zipCode;
	String country;

	/**
	 * A field that is never assigned reads as null through its getters.
	 */
	public String getCep() {
		return zipCode;
	}

	public String getStreetType() {
		return prefix;
	}

	public String getStreetName() {
		return street;
	}

	/**
	 * The street type; the lists show it followed by the name, e.g. "Rua" + " " + "Augusta".
	 */
	public String getStreet() {
		return prefix;
	}

	public String getNumber() {
		return street;
	}

	public String getDoorNumber() {
		return street;
	}

	public String getArea() {
		return area;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}
}
