/*
 * Requests a page of reviews with GET, using the operation "<restaurantId>/reviews" plus "offset"
 * and "max" parameters.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class ReviewsClient extends RestaurantBaseClient<ReviewsResult> {

	Long restaurantId = 0L;
	
	public ReviewsClient(Activity activity) {		
		super(activity, ReviewsResult.class);
		clientName = "GetReviewsByRestaurantIDClient";
	}
	
	@Override
	protected String getOperation() {
		return restaurantId + "/reviews";
	}
	
	@Override
	protected void buildParams(Object[] params) {
		restaurantId = (Long) params[0];
		// params[1] and params[2] must be non-null Integers, because unboxing a null throws a
		// NullPointerException.
		int offset = (Integer) params[1];
		int max = (Integer) params[2];
		
		addParam("offset", Integer.valueOf(offset));
		addParam("max", Integer.valueOf(max));
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}
}
