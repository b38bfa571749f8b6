/*
 * Fixes the service path to "products" for every subclass, and each subclass supplies its
 * operation, parameters, HTTP method and result type R.
 */
package com.renretix.services.options;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class ProductsBaseClient<R extends ServiceResponse> extends AuthenticatedApiRequest<R> {
	
	public ProductsBaseClient(Activity activity, Class<R> resultClass) {
			super(activity, resultClass);
	}
	
	@Override
	public final String getServicePath() 
	{
		return "products";
	}
	
}
