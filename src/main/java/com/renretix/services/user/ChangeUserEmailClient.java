/*
 * Builds the authenticated POST that changes the account email: the operation is updateEmail under
 * the users service path that UserClient fixes. buildParams turns two positional strings into the
 * newEmail and password parameters.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

/**
 * Client for API call "/updateEmail" with HTTP POST method
 */
public class ChangeUserEmailClient extends UserClient<ChangeUserEmailResult> {

    public ChangeUserEmailClient(Activity activity) {
        super(activity, ChangeUserEmailResult.class);
        this.clientName = "ChangeUserEmailClient";
    }

    @Override
    protected String getOperation() {
        return "updateEmail";
    }

    @Override
    protected void buildParams(Object[] params) {
        // params[0] must be the new email and params[1] the password; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String email = (String)params[0];
        String password = (String)params[1];

        addParam("newEmail", email);
        addParam("password", password);
    }

    @Override
    public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.POST;
    }

}
