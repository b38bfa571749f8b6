/*
 * Fetches the list of street-type prefixes with a GET to the "brPrefixes" operation under the
 * locations path. No parameters are sent, and the result is cast from executeRaw.
 */
package com.renretix.services.brazil;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class BrPrefixesClient extends BrBaseClient<BrPrefixesResponse>{

	public BrPrefixesClient(Activity activity) {
		super(activity, BrPrefixesResponse.class);
		this.clientName = "BrPrefixesClient";
	}

	@Override
	public final String getOperation() {
		return "brPrefixes";
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.GET;
    }

	/**
	 * Adds no parameters, so any arguments passed to execute are ignored here.
	 */
	@Override
	protected void buildParams(Object... parameters) {
	}
	
    @Override
    protected BrPrefixesResponse performWithAuth(Object... parameters) throws Exception {
    	return fetchPrefixes(parameters);
    }
	
	protected BrPrefixesResponse fetchPrefixes(Object... parameters) throws Exception {
		return (BrPrefixesResponse)executeRaw(parameters);
	}
}
