/*
 * A point with boxed latitude and longitude, null when the member is absent.
 */
package com.renretix.services.g;

public class LatLng2 {

	Double lat;
	Double lng;
	
	public Double getLat() {
		return lat;
	}
	
	public Double getLng() {
		return lng;
	}
	
}
