/*
 * Task whose invokeService passes its parameters to a new RecoveryPasswordClient on the task's
 * activity and returns that client's RecoveryPasswordResult unchanged.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class RecoveryPasswordCall extends ServiceTask {

	@Override
	protected ServiceResponse invokeService(Object[] params) throws Exception {
		return fetch(params);
	}

	public RecoveryPasswordCall(Activity activity, boolean global) {
		super(activity, global);
	}
	
	protected RecoveryPasswordResult fetch(Object... params) throws Exception {
		return new RecoveryPasswordClient(activity).execute(params);
	}	
}
