/*
 * Builds the authenticated GET for myFavorites under the users service path, sending a country id
 * and coordinates as parameters.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

/**
 * Client for API call "/myFavorites" with HTTP GET method
 */
public class GetFavoriteRestaurantsClient extends UserClient<GetFavoriteRestaurantsResult> {

    public GetFavoriteRestaurantsClient(Activity activity) {
        super(activity, GetFavoriteRestaurantsResult.class);
        this.clientName = "GetFavoriteRestaurantsClient";
    }

    @Override
    protected String getOperation() {
        return "myFavorites";
    }

    @Override
    protected void buildParams(Object[] params) {
        // Expects a Long country id, then latitude and longitude as strings that are passed on
        // without conversion to numbers; an argument of another type throws ClassCastException.
        Long countryId = (Long)params[0];
        String latitude = (String)params[1];
        String longitude = (String)params[2];

        addParam("countryId", countryId);
        addParam("latitude", latitude);
        addParam("longitude", longitude);
    }

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}

}
