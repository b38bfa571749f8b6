/*
 * Looks up the address for a Brazilian postal code with a GET to the "brAddress" operation under
 * the locations path. The result of executeRaw is cast to BrAddress.
 */
package com.renretix.services.brazil;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class BrAddressClient extends BrBaseClient<BrAddress>{

	public BrAddressClient(Activity activity) {
		super(activity, BrAddress.class);
		this.clientName = "BrAddressClient";
	}

	@Override
	public final String getOperation() {
		return "brAddress";
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.GET;
    }

	@Override
	protected void buildParams(Object... parameters) {
    	// The first argument must be a String, or the cast throws. Dashes are removed, so
    	// "01310-100" is sent as the cep value "01310100".
    	String zipCode = (String)parameters[0];
    	zipCode = zipCode.replace("-", "");
		addParam("cep", zipCode);
	}
	
    @Override
    protected BrAddress performWithAuth(Object... parameters) throws Exception {
    	// Passes the same arguments to executeRaw, which is expected to call buildParams.
    	return fetchAddress(parameters);
    }
	
	protected BrAddress fetchAddress(Object... parameters) throws Exception {
		return (BrAddress)executeRaw(parameters);
	}
}
