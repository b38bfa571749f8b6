/*
 * Builds the authenticated GET for a single order, with the order id carried in the path rather
 * than as a parameter; buildParams only stores params[0].
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

/**
 * Client for API call "/myOrders/{id}" with HTTP GET method
 */
public class GetOrderByIdClient extends UserClient<GetOrderByIdResult> {

    Long orderId = (long)0;

    public GetOrderByIdClient(Activity activity) {
        super(activity, GetOrderByIdResult.class);
        this.clientName = "GetOrderByIDClient";
    }

    @Override
    protected String getOperation() {
        // An id of 42 gives myOrders/42; before buildParams has stored an id, the path reads
        // myOrders/0.
        return "myOrders/" + orderId;
    }

    @Override
    protected void buildParams(Object[] params) {
        orderId = (Long)params[0];
    }

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}

}
