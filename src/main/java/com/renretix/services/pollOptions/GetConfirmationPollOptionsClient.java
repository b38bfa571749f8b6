/*
 * Fetches the poll options for one country as a GET with an empty operation under
 * "exitPollOptions", sending params[0], a Long, as "countryId".
 */
package com.renretix.services.pollOptions;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class GetConfirmationPollOptionsClient extends PollOptionsClientBase<PollOptionsResult> {

	public GetConfirmationPollOptionsClient(Activity parent) {
		super(parent, PollOptionsResult.class);
		clientName = "GetConfirmationPollOptionsClient";
	}

	@Override
	protected String getOperation() {
		return "";
	}

	@Override
	protected void buildParams(Object[] params) {
		Long countryId = (Long) params[0];
		addParam("countryId", countryId);
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}
}
