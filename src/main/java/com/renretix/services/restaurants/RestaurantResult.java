/*
 * Carries the single Restaurant that RestaurantResultParser reads from the "restaurant" field and
 * assigns through the package-private field.
 */
package com.renretix.services.restaurants;

import com.renretix.model.Restaurant;
import com.renretix.services.ServiceResponse;

public class RestaurantResult extends ServiceResponse {
	
	Restaurant restaurant;
	
	public RestaurantResult() {
		super();
	}

	public Restaurant getRestaurant() {
		return restaurant;
	}

	@Override
	public String toString() {
		return "GetRestaurantByIDResult [restaurant=" + restaurant + "]";
	}
	
	
}
