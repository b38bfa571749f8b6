/*
 * Runs a log request as a ServiceTask: invokeService hands the arguments to fetch, which sends
 * them through a new LogClient and casts the reply to LogResult.
 */
package com.renretix.services.logs;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class LogService extends ServiceTask {

	public LogService(Activity activity) {
		super(activity);
	}

	protected LogResult fetch(Object... params) throws Exception {
		return (LogResult) (new LogClient(activity)).execute(params);
	}


	@Override
	protected ServiceResponse invokeService(Object[] params) throws Exception {
		return fetch(params);
	}
	
	
}
