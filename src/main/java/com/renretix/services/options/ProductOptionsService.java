/*
 * Runs a product-options request as a ServiceTask: invokeService passes the arguments, the first
 * being a Long product id, to fetch, which sends them through a new ProductOptionsClient.
 */
package com.renretix.services.options;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class ProductOptionsService extends ServiceTask {

	public ProductOptionsService(Activity activity) {
		super(activity);
	}

	protected ProductOptionsResult fetch(Object... params) throws Exception {
		return (ProductOptionsResult) (new ProductOptionsClient(activity)).execute(params);
	}


	@Override
	protected ServiceResponse invokeService(Object[] params) throws Exception {
		return fetch(params);
	}
	
	
}
