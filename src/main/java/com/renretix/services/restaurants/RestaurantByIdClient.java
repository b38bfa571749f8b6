/*
 * Requests one restaurant with GET on the "restaurants" path, using the id taken from params[0] as
 * the operation.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class RestaurantByIdClient extends RestaurantBaseClient<RestaurantResult> {

	private Long restaurantId = 0L; 
	
	public RestaurantByIdClient(Activity activity) {
		super(activity, RestaurantResult.class);
		clientName = "GetRestaurantByIDClient";
	}

	@Override
	protected String getOperation() {
		// restaurantId stays 0 until buildParams runs, so id 7 gives the operation "7".
		return restaurantId + "";
	}

	@Override
	protected void buildParams(Object[] params) {
		restaurantId = (Long)params[0];
	}

    @Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}
}
