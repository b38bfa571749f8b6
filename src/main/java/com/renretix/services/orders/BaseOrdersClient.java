/*
 * Abstract base for authenticated orders requests: it passes the activity and expected result
 * class up and makes the "orders" service path final for all subclasses.
 */
package com.renretix.services.orders;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class BaseOrdersClient<R extends ServiceResponse> extends
		AuthenticatedApiRequest<R> {

	public BaseOrdersClient(Activity activity, Class<R> expectedResultClass) {
		super(activity, expectedResultClass);
	}

	@Override
	public final String getServicePath() {
		return "orders";
	}
}
