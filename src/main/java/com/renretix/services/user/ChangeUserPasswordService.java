/*
 * Runs the password change as a ServiceTask: invokeService forwards its arguments to runClient,
 * which creates a new ChangeUserPasswordClient for the task's activity on each call and returns
 * its execute result unchanged.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceTask;
import com.renretix.services.ServiceResponse;

/**
 * Service to change the user's password.
 */
public class ChangeUserPasswordService  extends ServiceTask {

    public ChangeUserPasswordService(Activity activity, boolean retry) {
        super(activity, retry);
    }

    protected ChangeUserPasswordResult runClient(Object... args) throws Exception {

        ChangeUserPasswordResult result = new ChangeUserPasswordClient(activity).execute(args);
        if (result == null) {
            return null;
        } else {
            return result;
        }

    }

    @Override
    protected ServiceResponse invokeService(Object[] args)
            throws Exception {
        return runClient(args);
    }
}
