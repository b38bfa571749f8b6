/*
 * Base for requests to the cities service. It fixes the service path, so subclasses vary only the
 * operation and parameters.
 */
package com.renretix.services.cities;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class CitiesClient<R extends ServiceResponse> extends AuthenticatedApiRequest<R>  {

	public CitiesClient(Activity ctx, Class<R> responseClass) {
		super(ctx, responseClass);
	}

	@Override
	public final String getServicePath() {
		return "cities";
	}
	
}
