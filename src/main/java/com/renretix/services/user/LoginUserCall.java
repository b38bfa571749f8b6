package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

/**
 * Background login task that drops results whose user is present with id 0.
 */
public class LoginUserCall extends ServiceTask {

	@Override
	protected ServiceResponse invokeService(Object[] params) throws Exception {
		return fetch(params);
	}

	public LoginUserCall(Activity activity, boolean global) {
		super(activity, global);
	}
	
	/**
	 * A result with no user is still returned, so callers must allow for getUser() being null.
	 */
	protected LoginUserResult fetch(Object... params) throws Exception {
		final LoginUserResult result = new LoginUserClient(activity).execute(params);
		// A result carrying a user is only accepted when that user has a non-zero id
		return ((result != null && result.getUser() != null && result.getUser().getId()!=0) || (result != null && result.getUser() == null)) ? result : null;
	}


}
