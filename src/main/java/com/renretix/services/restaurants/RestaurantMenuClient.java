/*
 * Requests a restaurant's menu with GET on the "restaurants" path and parses the reply into
 * MenuSectionsResult.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class RestaurantMenuClient extends RestaurantBaseClient<MenuSectionsResult> {

	private Long restaurantId = 0L; 
	
	public RestaurantMenuClient(Activity activity) {
		super(activity, MenuSectionsResult.class);
		clientName = "GetMenuByRestaurantIDClient";
	}

	@Override
	protected String getOperation() {
		// restaurantId stays 0 until buildParams stores params[0]; id 7 gives "7/menu".
		return restaurantId + "/menu";
	}

	@Override
	protected void buildParams(Object[] params) {
		// params[0] must be a Long, or the cast fails.
		restaurantId = (Long)params[0];
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}

	
}
