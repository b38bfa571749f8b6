/*
 * GET request for the extraInfo operation whose only parameter is the country id taken from the
 * first argument.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class GetUserExtraInfoClient extends UserClient<ExtraInfoResult> {

    public GetUserExtraInfoClient(Activity activity) {
        super(activity, ExtraInfoResult.class);
        clientName = "GetUserExtraInfoClient";
    }

    @Override
    protected String getOperation() {
        return "extraInfo";
    }

    @Override
    protected void buildParams(Object[] p) {
        // p[0] must be a Long or null; another type throws ClassCastException.
        addParam("countryId", (Long) p[0]);
    }

    @Override
    public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.GET;
    }
}
