package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceResponse;

/**
 * This class represents an User request. It's
 * pretty straight forward, just assign the operation path and
 * build the parameters.
 */
public abstract class UserClient<R extends ServiceResponse> extends AuthenticatedApiRequest<R> {

	 /**
	  * Base class for the user clients; clazz is the response type handed to
	  * AuthenticatedApiRequest.
	  */
	 public UserClient(Activity context, Class<R> clazz) {
		super(context, clazz);
    }
	 
	@Override
	public final String getServicePath() {
		// Final, so every subclass operation sits under "users".
		return "users";
	}

}
