package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

/**
 * Background task that loads one of the user's orders through GetOrderByIdClient.
 */
public class OrderTask extends ServiceTask {

	public OrderTask(Activity activity, boolean showProgressDialog) {
		super(activity, showProgressDialog);
	}

	/**
	 * Expects the Long order id.
	 */
	protected GetOrderByIdResult fetch(Object... params) throws Exception {
		// A new client per call; params go to it unchanged, so the Long order id comes first.
		return new GetOrderByIdClient(activity).execute(params);
	}

	/**
	 * fetch's typed result is handed back as the ServiceResponse that ServiceTask expects.
	 */
	@Override
	protected ServiceResponse invokeService(Object[] params) throws Exception {
		return fetch(params);
	}
}
