/*
 * One address part from a geocoding reply, filled by AddressComponentParser; GeocodeResultItem
 * scans its type tags to pick the route, street number and postal code.
 */
package com.renretix.services.g;

import java.util.ArrayList;

public class AddressComponent{

	//{"types": [], "long_name": "", "short_name": ""}
	
	String longName;
	String shortName;
	ArrayList<String> types = new ArrayList<String>();
	
	public String getLongName() {
		return longName;
	}
	public String getShortName() {
		return shortName;
	}
	public ArrayList<String> getTypes() {
		return types;
	}
	@Override
	public String toString() {
		return "AddressComponent [long_name=" + longName + ", short_name="
				+ shortName + ", types=" + types + "]";
	}
	
	
}
