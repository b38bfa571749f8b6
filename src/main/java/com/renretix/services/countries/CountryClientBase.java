/*
 * Base for country requests: fixes the service path to "countries" and leaves the operation,
 * parameters and HTTP method to each subclass.
 */
package com.renretix.services.countries;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class CountryClientBase<R extends ServiceResponse> extends AuthenticatedApiRequest<R> {

	public CountryClientBase(Activity parent, Class<R> classType) {
		super(parent, classType);
	}
	
	@Override
	public final String getServicePath() {
		return "countries";
	}
}
