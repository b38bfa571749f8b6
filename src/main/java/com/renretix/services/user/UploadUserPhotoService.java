/*
 * Runs the photo upload as a ServiceTask: invokeService hands its arguments to runClient, which
 * executes a new UploadUserPhotoClient for the task's activity and returns its result.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceTask;
import com.renretix.services.ServiceResponse;

/**
 * Service to upload the user's photo.
 */
public class UploadUserPhotoService  extends ServiceTask {

    public UploadUserPhotoService(Activity activity, boolean retry) {
        super(activity, retry);
    }

    protected UploadUserPhotoResult runClient(Object... args) throws Exception {
        return new UploadUserPhotoClient(activity).execute(args);
    }

    @Override
    protected ServiceResponse invokeService(Object[] args)
            throws Exception {
        return runClient(args);
    }
}
