/*
 * Requests the time for one city with a GET to "<cityId>/time"; buildParams takes the id from
 * params[0] as a Long, so any other type throws a ClassCastException.
 */
package com.renretix.services.countries;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class GetDateClient extends CountryClientBase<GetDateResult> {

    private Long cityId = 0L;

    public GetDateClient(Activity parent) {
        super(parent, GetDateResult.class);
        clientName = "GetDateClient";
    }

    @Override
    protected String getOperation() {
        return (cityId + "/time");
    }

    @Override
    protected void buildParams(Object[] params) {
        cityId = (Long) params[0];
    }

    @Override
    public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.GET;
    }
}
