/*
 * Base for requests to the "exitPollOptions" service; the path is final, and subclasses set the
 * operation, parameters and HTTP method.
 */
package com.renretix.services.pollOptions;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class PollOptionsClientBase<R extends ServiceResponse> extends AuthenticatedApiRequest<R> {

	public PollOptionsClientBase(Activity parent, Class<R> classType) {
		super(parent, classType);
	}

	@Override
	public final String getServicePath() {
		return "exitPollOptions";
	}
}
