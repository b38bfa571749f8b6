/*
 * Runs the email change as a ServiceTask: invokeService forwards its arguments to runClient, which
 * creates a fresh ChangeUserEmailClient for the task's activity and returns whatever its execute
 * call gives, null included.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceTask;
import com.renretix.services.ServiceResponse;

/**
 * Service to change the user's email.
 */
public class ChangeUserEmailService  extends ServiceTask {

    public ChangeUserEmailService(Activity activity, boolean retry) {
        super(activity, retry);
    }

    protected ChangeUserEmailResult runClient(Object... args) throws Exception {

        ChangeUserEmailResult result = new ChangeUserEmailClient(activity).execute(args);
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
