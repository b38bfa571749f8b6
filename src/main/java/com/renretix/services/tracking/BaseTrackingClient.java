/*
 * Abstract base for authenticated tracking requests; it forwards the activity and expected result
 * class and makes the "tracking" service path final for all subclasses.
 */
package com.renretix.services.tracking;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

public abstract class BaseTrackingClient<R extends ServiceResponse> extends AuthenticatedApiRequest<R>{

	 public BaseTrackingClient(Activity activity, Class<R> expectedResultClass) {
	        super(activity, expectedResultClass);
	    }

	    @Override
	    public final String getServicePath() {
	        return "tracking";
	    }

}
