package com.renretix.services.restaurants;

import com.renretix.services.ServiceResponse;

/**
 * Holds the discount that UserDiscountResultParser writes directly; it stays 0 when the response
 * has no "discount" field.
 */
public class UserDiscountResult extends ServiceResponse {
	
	double discount = 0;
	
	public UserDiscountResult() {
		super();
	}

	public double getDiscount() {
		return discount;
	}

	@Override
	public String toString() {
		return "GetRestaurantUserDiscountResult [discount="
				+ discount + "]";
	}
	
	
}
