/*
 * Issues an authenticated DELETE whose path carries the address ids in a query string. buildParams
 * only stores the single string argument, and getOperation appends it to the path.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

/**
 * Client for API call "/myAddresses" with HTTP DELETE method
 */
public class DeleteAddressClient extends UserClient<DeleteAddressResult> {

    String addressIds = "";

    public DeleteAddressClient(Activity activity) {
        super(activity, DeleteAddressResult.class);
        this.clientName = "DeleteAddressClient";
    }

    @Override
    protected String getOperation() {
        // For an argument of "5" the operation is myAddresses?addresses=5; before buildParams
        // runs, the value after the equals sign is empty.
        return "myAddresses?addresses=" + addressIds;
    }

    @Override
    protected void buildParams(Object[] params) {
        addressIds = (String)params[0];
    }

	@Override
	public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.DELETE;
	}

}
