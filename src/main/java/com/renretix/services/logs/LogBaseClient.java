/*
 * Fixes the service path to "logs" for every log client; each subclass supplies the operation,
 * parameters, HTTP method and result type R.
 */
package com.renretix.services.logs;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class LogBaseClient<R extends ServiceResponse> extends AuthenticatedApiRequest<R> {
	
	public LogBaseClient(Activity activity, Class<R> resultClass) {
			super(activity, resultClass);
	}
	
	@Override
	public final String getServicePath() 
	{
		return "logs";
	}



}
