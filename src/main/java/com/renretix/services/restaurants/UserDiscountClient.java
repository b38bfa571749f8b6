/*
 * Requests a restaurant's discount with GET on the "restaurants" path, using the operation
 * "<restaurantId>/discount".
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class UserDiscountClient extends RestaurantBaseClient<UserDiscountResult> {

	private Long restaurantId = 0L; 
	
	public UserDiscountClient(Activity activity) {
		super(activity, UserDiscountResult.class);
		clientName = "GetRestaurantUserDiscountClient";
	}
	
	@Override
	protected String getOperation() {
		// restaurantId stays 0 until buildParams stores params[0], a Long; id 7 gives
		// "7/discount".
		return restaurantId + "/discount";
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
