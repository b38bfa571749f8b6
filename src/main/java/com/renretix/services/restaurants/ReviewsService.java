/*
 * Fetches reviews as a ServiceTask: invokeService passes the id, offset and max arguments to
 * fetch, which sends them through a new ReviewsClient and casts the reply to ReviewsResult.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class ReviewsService extends ServiceTask {

	public ReviewsService(Activity activity, boolean showProgressDialog) {
        super(activity, showProgressDialog);
    }

	protected ReviewsResult fetch(Object... params) throws Exception {
		return (ReviewsResult) (new ReviewsClient(activity)).execute(params);
	}

    @Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetch(params);
    }
}
