/*
 * Task whose invokeService passes its parameters to a new ParseTrackingClient on the task's
 * activity and returns the client's result cast to TrackingResult.
 */
package com.renretix.services.tracking;

import android.app.Activity;

import com.renretix.model.Order2;
import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class TrackingCall extends ServiceTask {

	protected ServiceResponse invokeService(final Object[] parameters) throws Exception {
		return fetch(parameters);
	}

	public TrackingCall(final Activity activity, final Order2 task) {
        super(activity);
	}
	
	protected TrackingResult fetch(final Object... parameters) throws Exception {
		return (TrackingResult) new ParseTrackingClient(activity).execute(parameters);
	}	
}
