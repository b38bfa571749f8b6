/*
 * POST request for a review: buildParams takes a target id, comment text and integer rating from
 * the parameter array, and getOperation puts that id in the path.
 */
package com.renretix.services.orders;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class SendCommentClient extends BaseOrdersClient<SendCommentResult> {

	/**
	 * Holds 0 until buildParams runs, so getOperation gives "0/reviews" before then.
	 */
	Long targetId = 0L;

	public SendCommentClient(Activity activity) {
		super(activity, SendCommentResult.class);
		clientName = "SendCommentClient";
	}

	@Override
	protected String getOperation() {
		return targetId + "/reviews";
	}

	@Override
	protected void buildParams(Object[] params) {
		targetId = (Long) params[0];
		String comment = (String) params[1];
		int rating = (Integer) params[2];
		addParam("description", comment);
		addParam("rating", rating);
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.POST;
	}
}
