/*
 * Runs a coordinate check as a ServiceTask: invokeService passes the id, latitude and longitude to
 * fetch, which sends them through a new ValidateCoordinatesClient and casts the reply to
 * ValidateCoordinatesResult.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class ValidateCoordinatesService extends ServiceTask {

	public ValidateCoordinatesService(Activity activity, boolean showProgressDialog) {
        super(activity, showProgressDialog);
    }

	protected ValidateCoordinatesResult fetch(Object... params) throws Exception {
		return (ValidateCoordinatesResult) (new ValidateCoordinatesClient(activity)).execute(params);
	}

    @Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetch(params);
    }
	
	
}
