/*
 * Parsed geometry of a result; location supplies coordinates, and bounds and viewport map the JSON
 * member names to points.
 */
package com.renretix.services.g;

import java.util.HashMap;

public class Geometry {

	HashMap<String, LatLng2> bounds = new HashMap<String, LatLng2>();
	LatLng2 location;
	String locationType;
	HashMap<String, LatLng2> viewport = new HashMap<String, LatLng2>();
	
	public LatLng2 getLocation() {
		return location;
	}
	
	
}
