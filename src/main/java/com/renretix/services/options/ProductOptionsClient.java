/*
 * Requests a product's option groups with GET on the "products" path, using the operation
 * "<productId>/optionGroups".
 */
package com.renretix.services.options;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class ProductOptionsClient extends ProductsBaseClient<ProductOptionsResult> {

	Long productId = 0L;
	
	public ProductOptionsClient(Activity activity) {		
		super(activity, ProductOptionsResult.class);
		clientName = "GetProductOptionsByProductIDClient";
	}
	
	@Override
	protected String getOperation() {
		// productId stays 0 until buildParams stores params[0]; id 42 gives "42/optionGroups".
		return productId + "/optionGroups";
	}
	
	@Override
	protected void buildParams(Object[] params) {
		productId = (Long) params[0];
	}
	

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}
		
}
