/*
 * Requests one country's city list with a GET to "<countryId>/cities" under the countries service.
 */
package com.renretix.services.countries;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class GetCitiesClient extends CountryClientBase<GetCitiesResult> {

    private Long countryId = 0L;

    public GetCitiesClient(Activity parent) {
        super(parent, GetCitiesResult.class);
        clientName = "GetCitiesClient";
    }

    @Override
    protected String getOperation() {
        // With countryId 7 from buildParams the operation is "7/cities"; if it is read before
        // buildParams runs, it is "0/cities".
        return (countryId + "/cities");
    }

    @Override
    protected void buildParams(Object[] params) {
        countryId = (Long) params[0];
    }

    @Override
    public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.GET;
    }
}
