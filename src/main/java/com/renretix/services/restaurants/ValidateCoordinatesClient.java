/*
 * Sends a GET on the "restaurants" path with the operation "<zoneId>/deliveryZoneForPoint" and the
 * coordinates as "lat" and "lng" parameters.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class ValidateCoordinatesClient extends RestaurantBaseClient<ValidateCoordinatesResult> {

	Long zoneId = 0L;
	
	public ValidateCoordinatesClient(Activity activity) {
		super(activity, ValidateCoordinatesResult.class);
		clientName = "ValidateCoordinatesClient";
	}
	
	@Override
	protected String getOperation() {
		return zoneId + "/deliveryZoneForPoint";
	}
	
	@Override
	protected void buildParams(Object[] params) {
		// Arguments are positional: a Long id first, then latitude and longitude as Strings; id 3
		// gives "3/deliveryZoneForPoint".
		zoneId = (Long)params[0];
		String lat = (String)params[1];
		String lng = (String)params[2];

		addParam("lat", lat);
		addParam("lng", lng);
	}
	
	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}
}
