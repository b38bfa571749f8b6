/*
 * Requests the areas of one city, optionally only those with restaurants, as a GET on the cities
 * service.
 */
package com.renretix.services.cities;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class GetAreasByCityIdClient extends CitiesClient<GetAreasByCityIdResult> {

	/**
	 * Stays 0 until buildParams reads the city id.
	 */
	Long cityId = 0l;
	
	public GetAreasByCityIdClient(Activity ctx) {
		super(ctx, GetAreasByCityIdResult.class);
		clientName = "GetAreasByCityIDClient";
	}

	@Override
	protected String getOperation() {
		// For cityId 12 this yields "12/areas".
		return cityId + "/areas";
	}

	@Override
	protected void buildParams(Object[] params) {
		// params[0] must be a Long and params[1] a Boolean, or these casts throw
		// ClassCastException.
		cityId = (Long)params[0];
		addParam("withRestaurants", ((Boolean)params[1]).booleanValue());
	}

	@Override
	public final HttpMethod2 getHttpMethod() {			
		return HttpMethod2.GET;
	}

}
