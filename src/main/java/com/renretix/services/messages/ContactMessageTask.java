/*
 * Sends a contact message on a background thread through ContactMessageClient and hands the result
 * to ServiceTask's delivery.
 */
package com.renretix.services.messages;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class ContactMessageTask extends ServiceTask {
	
	public ContactMessageTask(Activity activity, boolean showProgress){
		super(activity, showProgress);			
	}
	
	@Override
	protected ServiceResponse invokeService(Object... params) throws Exception {
		return fetchMessage(params);
	}
	
	protected ContactMessageResult fetchMessage(Object... params) throws Exception {
		ContactMessageResult result;
		ContactMessageClient client = new ContactMessageClient(activity);
		// Params are forwarded unchanged, so they must follow ContactMessageClient's layout keyed
		// by params[0].
		result = client.execute(params);
		
		if (result == null) return null;

		return result;	
	} 
}
