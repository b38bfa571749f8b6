/*
 * Task whose invokeService passes its parameters to a new RegisterOrderClient on the task's
 * activity and returns that client's RegisterOrderResult.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class RegisterOrderService extends ServiceTask {

    @Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetch(params);
    }

    public RegisterOrderService(Activity activity, boolean global) {
        super(activity, global);
    }

    protected RegisterOrderResult fetch(Object... params) throws Exception {
        return new RegisterOrderClient(activity).execute(params);
    }
}
