/*
 * Fetches poll options through GetConfirmationPollOptionsClient with the task parameters, so
 * params[0] must be the country id as a Long, and returns the result unchanged, null included.
 */
package com.renretix.services.pollOptions;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class GetPollOptionsTask extends ServiceTask {

	public GetPollOptionsTask(Activity parent, boolean throwException) {
		super(parent, throwException);
	}

	@Override
	protected ServiceResponse invokeService(Object[] params) throws Exception {
		return fetchPollOptions(params);
	}

	protected PollOptionsResult fetchPollOptions(Object... params) throws Exception {
		PollOptionsResult res = new GetConfirmationPollOptionsClient(this.activity).execute(params);
		if (res == null) {
			return null;
		}

		return res;
	}
}
