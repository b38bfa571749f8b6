/*
 * Sends a poll answer through InsertPollClient with the task parameters unchanged and returns its
 * result, null included, as the service response.
 */
package com.renretix.services.pollAnswers;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class InsertPollTask extends ServiceTask {

	public InsertPollTask(Activity parent, boolean throwException) {
		super(parent, throwException);
	}

	@Override
	protected ServiceResponse invokeService(Object[] params) throws Exception {
		return submitPoll(params);
	}

	protected InsertPollResult submitPoll(Object... params) throws Exception {
		InsertPollResult res = new InsertPollClient(this.activity).execute(params);
		if (res == null) {
			return null;
		}

		return res;
	}
}
