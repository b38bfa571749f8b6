package com.renretix.services.brazil;

import android.app.Activity;

import com.renretix.services.ServiceTask;

/**
 * Background task that runs a BrCepClient with the caller's parameters.
 */
public class BrCepTask extends ServiceTask<BrCepResponse> {

	public BrCepTask(Activity activity, boolean showModalProgress) {
		super(activity, showModalProgress);
	}
	
	@Override
	protected BrCepResponse invokeService(Object... parameters) throws Exception {
		return fetchCeps(parameters);
	}

	/**
	 * A new client is built for each call.
	 */
	protected BrCepResponse fetchCeps(Object... parameters) throws Exception {
		return new BrCepClient(this.activity).execute(parameters);
	}
}
