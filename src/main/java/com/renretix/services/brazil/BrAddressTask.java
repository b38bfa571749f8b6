/*
 * Runs a BrAddressClient lookup inside ServiceTask, forwarding the caller's arguments unchanged,
 * so the first one must be the postal code string.
 */
package com.renretix.services.brazil;

import android.app.Activity;

import com.renretix.services.ServiceTask;

public class BrAddressTask extends ServiceTask<BrAddress> {

	public BrAddressTask(Activity activity, boolean showModalProgress) {
		super(activity, showModalProgress);
	}
	
	@Override
	protected BrAddress invokeService(Object... parameters) throws Exception {
		return fetchAddress(parameters);
	}

	/**
	 * Builds a new client for every call, bound to the task's activity.
	 */
	protected BrAddress fetchAddress(Object... parameters) throws Exception {
		return new BrAddressClient(this.activity).execute(parameters);
	}
}
