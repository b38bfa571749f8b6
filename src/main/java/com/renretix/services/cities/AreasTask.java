/*
 * Fetches a city's areas on a background thread and hands the GetAreasByCityIdResult to
 * ServiceTask's delivery.
 */
package com.renretix.services.cities;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class AreasTask extends ServiceTask {
	
	public AreasTask(Activity activity, boolean showProgress){
		super(activity, showProgress);			
	}
	
	@Override
	protected ServiceResponse invokeService(Object... params) throws Exception {
		return fetchAreas(params);
	}
	
	protected GetAreasByCityIdResult fetchAreas(Object... params) throws Exception {
		GetAreasByCityIdResult result;
		GetAreasByCityIdClient client = new GetAreasByCityIdClient(activity);
		// Params are forwarded unchanged: params[0] is the Long city id and params[1] the Boolean
		// withRestaurants flag.
		result = client.execute(params);
		
		return result;	
	} 

}
