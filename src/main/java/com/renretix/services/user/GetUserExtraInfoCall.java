/*
 * Task whose invokeService passes its parameters to a new GetUserExtraInfoClient on the task's
 * activity and returns the client's ExtraInfoResult as is.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class GetUserExtraInfoCall extends ServiceTask {

	@Override
	protected ServiceResponse invokeService(Object[] params) throws Exception {
		return fetch(params);
	}

	public GetUserExtraInfoCall(Activity activity, boolean global) {
		super(activity, global);
	}
	
	protected ExtraInfoResult fetch(Object... params) throws Exception {
		final ExtraInfoResult result = new GetUserExtraInfoClient(activity).execute(params);
		return (result == null)? null : result;
	}
}
