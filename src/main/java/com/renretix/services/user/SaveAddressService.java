/*
 * Runs an address save as a ServiceTask; the update flag set at construction is passed to each new
 * SaveAddressClient, so it decides between create and update for every run.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceTask;
import com.renretix.services.ServiceResponse;

/**
 * Service to save an address.
 */
public class SaveAddressService  extends ServiceTask {

    boolean update = false;

    public SaveAddressService(Activity activity, boolean update, boolean retry) {
        super(activity, retry);
        this.update = update;
    }

    protected SaveAddressResult runClient(Object... args) throws Exception {
        return new SaveAddressClient(activity, update).execute(args);
    }

    @Override
    protected ServiceResponse invokeService(Object[] args)
            throws Exception {
        return runClient(args);
    }
}
