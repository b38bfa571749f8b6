/*
 * Forward-geocodes an address through ServiceTask: invokeService passes its arguments unchanged to
 * AddressGeocodeRequest.
 */
package com.renretix.services.g;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class GeocodeTask extends ServiceTask {

	public GeocodeTask(Activity parent, boolean cancelable) {
		super(parent, cancelable);
		
	}

	@Override
	protected ServiceResponse invokeService(Object... f) throws Exception {

		return geocode(f);
	}

	
	
	protected GeocodeResult geocode(Object... f) throws Exception{
		
		AddressGeocodeRequest request = new AddressGeocodeRequest();
		GeocodeResult result = request.execute(f);

		// ZERO_RESULTS is kept, so a search without matches returns a result with its status,
		// while any other status returns null.
		if (result.getStatus().equals("OK") || result.getStatus().equals("ZERO_RESULTS")){
			
		}
		else{
			result = null;
		}
		
		return result;
	}
	
}
