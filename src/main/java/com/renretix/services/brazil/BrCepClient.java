/*
 * Asks for the postal codes that match a street address, with a GET to the "brCeps" operation
 * under the locations path. The parsed BrCepResponse is returned from executeRaw.
 */
package com.renretix.services.brazil;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class BrCepClient extends BrBaseClient<BrCepResponse> {

	public BrCepClient(Activity activity) {
		super(activity, BrCepResponse.class);
		this.clientName = "BrCepClient";
	}

	@Override
	public final String getOperation() {
		return "brCeps";
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.GET;
    }

	@Override
	protected void buildParams(Object... parameters) {
		// Arguments are positional Strings in the order state, city, prefix, street, number. Fewer
		// than five throws ArrayIndexOutOfBoundsException, and a non-String throws
		// ClassCastException.
		addParam("state", (String)parameters[0]);
		addParam("city", (String)parameters[1]);
		addParam("prefix", (String)parameters[2]);
		addParam("street", (String)parameters[3]);
		addParam("number", (String)parameters[4]);
	}
	
    @Override
    protected BrCepResponse performWithAuth(Object... parameters) throws Exception {
    	return fetchCeps(parameters);
    }
	
	protected BrCepResponse fetchCeps(Object... parameters) throws Exception {
		return (BrCepResponse)executeRaw(parameters);
	}
}
