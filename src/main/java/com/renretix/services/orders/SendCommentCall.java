/*
 * Task whose invokeService passes its parameters unchanged to a new SendCommentClient built on the
 * task's activity and returns that client's SendCommentResult.
 */
package com.renretix.services.orders;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class SendCommentCall extends ServiceTask {

	@Override
	protected ServiceResponse invokeService(Object[] params) throws Exception {
		return fetch(params);
	}

	public SendCommentCall(Activity activity, boolean global) {
		super(activity, global);
	}

	protected SendCommentResult fetch(final Object... params)
			throws Exception {
		return new SendCommentClient(activity).execute(params);
	}
}
