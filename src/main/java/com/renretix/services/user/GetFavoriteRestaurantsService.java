/*
 * Runs the favorites lookup as a ServiceTask: invokeService hands its arguments to runClient,
 * which executes a new GetFavoriteRestaurantsClient for the task's activity and returns its
 * result.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceTask;
import com.renretix.services.ServiceResponse;

/**
 * Service to retrieve the user's favorite restaurants.
 */
public class GetFavoriteRestaurantsService  extends ServiceTask {

	 public GetFavoriteRestaurantsService(Activity activity, boolean retry) {
		super(activity, retry);
    }

	 protected GetFavoriteRestaurantsResult runClient(Object... args) throws Exception {
	     return new GetFavoriteRestaurantsClient(activity).execute(args);
	 }

	@Override
	protected ServiceResponse invokeService(Object[] args)
			throws Exception {
		return runClient(args);
	}
}
