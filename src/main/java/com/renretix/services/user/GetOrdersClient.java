package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

/**
 * Client for API call "/myOrders" with HTTP GET method: one page of the user's orders.
 */
public class GetOrdersClient extends UserClient<OrdersResponse> {

    /**
     * clientName is assigned after super, so it replaces any name the UserClient constructor left.
     */
    public GetOrdersClient(Activity activity) {
        super(activity, OrdersResponse.class);
        this.clientName = "GetOrdersClient";
    }

    @Override
    protected String getOperation() {
        return "myOrders";
    }

    @Override
    protected void buildParams(Object[] params) {
        // Expects the Long country id, then Integer offset and page size.
        addParam("countryId", (Long) params[0]);
        // The casts throw ClassCastException when the values arrive out of order or as another
        // type, e.g. a Long offset.
        addParam("offset", (Integer) params[1]);
        addParam("max", (Integer) params[2]);
    }

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}

}
