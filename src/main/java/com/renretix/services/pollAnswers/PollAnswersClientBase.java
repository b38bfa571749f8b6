/*
 * Base for requests to the "exitPollAnswers" service; the path is final, and subclasses choose the
 * operation, parameters and HTTP method.
 */
package com.renretix.services.pollAnswers;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class PollAnswersClientBase<R extends ServiceResponse> extends AuthenticatedApiRequest<R> {

	public PollAnswersClientBase(Activity parent, Class<R> classType) {
		super(parent, classType);
	}

	@Override
	public final String getServicePath() {
		return "exitPollAnswers";
	}
}
