/*
 * Runs BrPrefixesClient through ServiceTask, passing showModalProgress to the superclass, and
 * returns the BrPrefixesResponse.
 */
package com.renretix.services.brazil;

import android.app.Activity;

import com.renretix.services.ServiceTask;

public class BrPrefixesTask extends ServiceTask<BrPrefixesResponse> {

	public BrPrefixesTask(Activity activity, boolean showModalProgress) {
		super(activity, showModalProgress);
	}
	
	@Override
	protected BrPrefixesResponse invokeService(Object... parameters) throws Exception {
		return fetchPrefixes(parameters);
	}

	/**
	 * Each call creates a fresh client bound to the task's activity. The arguments are forwarded,
	 * but that client sends none of them.
	 */
	protected BrPrefixesResponse fetchPrefixes(Object... parameters) throws Exception {
		return new BrPrefixesClient(this.activity).execute(parameters);
	}
}
