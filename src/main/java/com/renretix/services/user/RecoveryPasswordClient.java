/*
 * POST request to the recoverPassword operation whose only parameter is the email taken from the
 * first argument, which must be a String or null.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class RecoveryPasswordClient extends UserClient<RecoveryPasswordResult> {

	public RecoveryPasswordClient(Activity activity) {
		super(activity, RecoveryPasswordResult.class);
		clientName = "RecoveryPasswordClient";
	}

	@Override
	protected String getOperation() {
		return "recoverPassword";
	}

	@Override
	protected void buildParams(Object[] p) {
		String email = (String) p[0];
		addParam("email", email);
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.POST;
	}
}
