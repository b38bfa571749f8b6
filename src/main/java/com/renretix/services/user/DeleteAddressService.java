/*
 * Runs address deletion as a ServiceTask: invokeService passes its arguments through runClient to
 * a new DeleteAddressClient for the task's activity, so each run starts with its own address-id
 * field.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceTask;
import com.renretix.services.ServiceResponse;

/**
 * Service to delete an address.
 */
public class DeleteAddressService  extends ServiceTask {

    public DeleteAddressService(Activity activity, boolean retry) {
        super(activity, retry);
    }


    protected DeleteAddressResult runClient(Object... args) throws Exception {
        return new DeleteAddressClient(activity).execute(args);
    }

    @Override
    protected ServiceResponse invokeService(Object[] args)
            throws Exception {
        return runClient(args);
    }
}
