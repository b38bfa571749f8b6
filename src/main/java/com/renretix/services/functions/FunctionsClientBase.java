/*
 * Base for requests to the "functions" service; the path is final, and subclasses supply the
 * operation, parameters and HTTP method.
 */
package com.renretix.services.functions;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class FunctionsClientBase<R extends ServiceResponse> extends AuthenticatedApiRequest<R> {

    public FunctionsClientBase(Activity parent, Class<R> classType) {
        super(parent, classType);
    }

    @Override
    public final String getServicePath() {
        return "functions";
    }
}
