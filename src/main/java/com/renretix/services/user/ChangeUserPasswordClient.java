/*
 * Builds the authenticated POST to updatePassword under the users service path, turning two
 * positional string arguments into the newPassword and oldPassword parameters.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

/**
 * Client for API call "/updatePassword" with HTTP POST method
 */
public class ChangeUserPasswordClient extends UserClient<ChangeUserPasswordResult> {

    public ChangeUserPasswordClient(Activity activity) {
        super(activity, ChangeUserPasswordResult.class);
        this.clientName = "ChangeUserPasswordClient";
    }

    @Override
    protected String getOperation() {
        return "updatePassword";
    }

    @Override
    protected void buildParams(Object[] params) {
        // Order matters: params[0] is the new password and params[1] the current one; swapping
        // them sends each value under the other name.
        String newpassword = (String)params[0];
        String oldpassword = (String)params[1];

        addParam("newPassword", newpassword);
        addParam("oldPassword", oldpassword);
    }

    @Override
    public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.POST;
    }

}
