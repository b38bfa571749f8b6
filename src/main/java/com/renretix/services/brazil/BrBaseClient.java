/*
 * Base for the Brazilian location clients. It fixes the service path to "locations", so each
 * subclass supplies only its operation, HTTP method, parameters and response class.
 */
package com.renretix.services.brazil;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class BrBaseClient<R extends ServiceResponse> extends AuthenticatedApiRequest<R>{
	
	public BrBaseClient(Activity activity, Class<R> responseClass) {
		super(activity, responseClass);
	}
	
	@Override
	public final String getServicePath() {
		return "locations";
	}
}
