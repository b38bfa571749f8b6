/*
 * Base for requests to the messages service. It fixes the service path, so subclasses vary only
 * the operation and parameters.
 */
package com.renretix.services.messages;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class MessagesClient<R extends ServiceResponse> extends AuthenticatedApiRequest<R>  {

	public MessagesClient(Activity ctx, Class<R> responseClass) {
		super(ctx, responseClass);
	}

	@Override
	public final String getServicePath() {
		return "messages";
	}

}
