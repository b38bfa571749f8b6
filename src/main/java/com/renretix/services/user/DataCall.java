/*
 * Task whose invokeService passes its parameters to a new DataClient on the task's activity and
 * returns that client's LocationsResponse.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class DataCall extends ServiceTask {

	protected ServiceResponse invokeService(final Object[] parameters) throws Exception {
		return fetch(parameters);
	}

	public DataCall(final Activity activity, final boolean global) {
		super(activity, global);
	}
	
	protected LocationsResponse fetch(final Object... parameters) throws Exception {
		return new DataClient(activity).execute(parameters);
	}	
}
