/*
 * Fixes the service path to "restaurants" for all restaurant clients; each subclass supplies its
 * operation, parameters, HTTP method and result type R.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class RestaurantBaseClient<R extends ServiceResponse> extends AuthenticatedApiRequest<R> {
	
	public RestaurantBaseClient(Activity activity, Class<R> resultClass) {
			super(activity, resultClass);
	}
	
	@Override
	public final String getServicePath() 
	{
		return "restaurants";
	}
	
}
