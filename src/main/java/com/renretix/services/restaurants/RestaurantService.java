/*
 * Fetches one restaurant as a ServiceTask: invokeService passes the arguments, a Long id first, to
 * fetch, which sends them through a new RestaurantByIdClient and casts the reply to
 * RestaurantResult.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class RestaurantService extends ServiceTask {

	public RestaurantService(Activity activity, boolean showProgressDialog) {
        super(activity, showProgressDialog);
    }

	protected RestaurantResult fetch(Object... params) throws Exception {
		return (RestaurantResult) (new RestaurantByIdClient(activity)).execute(params);
	}

    @Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetch(params);
    }
	
	
}
