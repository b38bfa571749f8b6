/*
 * Runs a register or update as a ServiceTask; the update flag given at construction goes to each
 * new RegisterUpdateUserClient, so one service instance always sends the same kind of request.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceTask;
import com.renretix.services.ServiceResponse;

/**
 * Service to register a new user or update an existing one.
 */
public class RegisterUpdateUserService  extends ServiceTask {

    boolean update = false;

    public RegisterUpdateUserService(Activity activity, boolean update, boolean retry) {
        super(activity, retry);
        this.update = update;
    }

    protected RegisterUpdateUserResult runClient(Object... args) throws Exception {
        return new RegisterUpdateUserClient(activity, update).execute(args);
    }

    @Override
    protected ServiceResponse invokeService(Object[] args)
            throws Exception {
        return runClient(args);
    }
}
