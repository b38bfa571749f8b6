/*
 * Submits a poll answer as a POST with an empty operation under the "exitPollAnswers" service,
 * sending params[0], a Long, as "selectedOption".
 */
package com.renretix.services.pollAnswers;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class InsertPollClient extends PollAnswersClientBase<InsertPollResult> {

	public InsertPollClient(Activity parent) {
		super(parent, InsertPollResult.class);
		clientName = "InsertPollClient";
	}

	@Override
	protected String getOperation() {
		return "";
	}

	@Override
	protected void buildParams(Object[] params) {
		Long answerId = (Long) params[0];
		addParam("selectedOption", answerId);
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.POST;
	}
}
