package com.renretix.utils;

/**
 * Distance over the earth's surface between two points given in degrees.
 */
public class GeoDistance {

	/**
	 * Mean earth radius in meters, so the distance comes out in meters too.
	 */
	private static final double EARTH_RADIUS_METERS = 6371000;

	/**
	 * Great-circle (haversine) distance in meters.
	 */
	public static double distanceInMeters(double latitude1, double longitude1, double latitude2, double longitude2) {
		double deltaLatitude = Math.toRadians(latitude2 - latitude1);
		double deltaLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(deltaLatitude / 2) * Math.sin(deltaLatitude / 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
				* Math.sin(deltaLongitude / 2) * Math.sin(deltaLongitude / 2);
		// One degree of latitude is about 111,195 m: 6,371,000 × π / 180.
		return EARTH_RADIUS_METERS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
