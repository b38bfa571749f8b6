/*
 * Runs a GetDateClient for the task's activity with the task parameters unchanged, so params[0]
 * must be the city id as a Long, and returns its result as the service response.
 */
package com.renretix.services.countries;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class GetDateTask extends ServiceTask {

    public GetDateTask(Activity parent, boolean throwException) {
        super(parent, throwException);
    }

    @Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetchDate(params);
    }

    protected GetDateResult fetchDate(Object... params) throws Exception {
        GetDateResult res = new GetDateClient(this.activity).execute(params);
        return res;
    }
}
