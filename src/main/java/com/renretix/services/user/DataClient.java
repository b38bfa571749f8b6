package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

/**
 * Client for API call "/myAddresses" with HTTP GET method
 */
public class DataClient extends UserClient<LocationsResponse> {

    /**
     * clientName is assigned after super, so it replaces any name the UserClient constructor left.
     */
    public DataClient(Activity activity) {
        super(activity, LocationsResponse.class);
        this.clientName = "GetSavedAddressClient";
    }

    @Override
    protected String getOperation() {
        // Path of the call as the client sends it; the GET method is fixed by getHttpMethod below.
        return "myAddresses";
    }

    @Override
    protected void buildParams(Object[] params) {
        // params[0] must be the Long country id.
        addParam("countryId", (Long) params[0]);
    }

	/**
	 * Final, so a subclass cannot send this read with another method.
	 */
	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}

}
