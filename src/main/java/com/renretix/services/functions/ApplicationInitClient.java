/*
 * Builds the app-initialisation GET request, "appInit" under the functions service. It sends the
 * platform name and an optional hash, and returns the raw service result cast to
 * ApplicationInitResult.
 */
package com.renretix.services.functions;

import android.app.Activity;

import com.renretix.AppResources;
import com.renretix.services.HttpMethod2;
import com.renretix.services.ServiceResponse;

public class ApplicationInitClient extends FunctionsClientBase {

    String platform = "android";

    public ApplicationInitClient(Activity parent) {
        super(parent, ApplicationInitResult.class);
        // The resource string replaces the "android" default, so the platform sent is whatever
        // that resource holds.
        platform = parent.getString(AppResources.StringIds.platform);
        clientName = "ApplicationInitClient";
    }

    @Override
    public final String getOperation() {
        return "appInit";
    }

    @Override
    protected void buildParams(Object[] params) {
        addParam("app", this.platform);

        // "hash" is added only for a non-null, non-empty String in params[0]. An empty params
        // array or a non-String value throws here; the exception is printed and the request goes
        // on with only "app".
        try {
            String hash = (String) params[0];
            if (hash != null && !hash.equals("")) {
                addParam("hash", hash);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    protected ApplicationInitResult fetchApplicationInit(Object... params) throws Exception {
        ApplicationInitResult res = (ApplicationInitResult) executeRaw(params);
        return res;
    }

    @Override
    protected ServiceResponse performWithAuth(Object[] params) throws Exception {
        return fetchApplicationInit(params);
    }

    @Override
    public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.GET;
    }

}
