/*
 * GET request whose query parameters come from the stored referrer string, not from the call's
 * arguments; performWithAuth runs executeRaw and casts its result to TrackingResult.
 */
package com.renretix.services.tracking;

import android.app.Activity;

import com.renretix.services.HttpMethod2;
import com.renretix.services.ServiceResponse;
import com.renretix.utils.AppPreferences;

public class ParseTrackingClient extends BaseTrackingClient {

	public ParseTrackingClient(Activity activity) {
		super(activity, TrackingResult.class);
		clientName = "TrackingClient";
	}

	@Override
	public final String getOperation() {
		return "parseTracking";
	}

	@Override
	protected void buildParams(Object[] p) {
		String referrer = AppPreferences.getReferrer(getContext());
		// An empty stored referrer adds no parameters at all.
		if(!referrer.equals("")){
			// Example: "a=1&b&c=2=3" gives the pieces "a=1", "b" and "c=2=3", which add a=1 and
			// c=2.
			String[] parameters = referrer.split("&");
			for(int i=0; i<parameters.length; i++) {
				// A piece with no "=" yields a one-element array and is skipped; only
				// the text before a second "=" is kept as the value.
				String[] pos = parameters[i].split("=");
				if(pos.length < 2) {
					continue;
				}
				addParam(pos[0], pos[1]);
			}
		}
		
	}
	
	@Override
	protected ServiceResponse performWithAuth(Object[] params) throws Exception {
		return invokeTyped(params);
	}
	
	protected TrackingResult invokeTyped(final Object... params)
			throws Exception {
		// The cast throws ClassCastException if executeRaw returns another type.
		return (TrackingResult)executeRaw(params);
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}
	
}
