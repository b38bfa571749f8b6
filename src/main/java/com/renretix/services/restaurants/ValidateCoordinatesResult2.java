/*
 * Serializable value holder filled field by field by ValidateCoordinatesResultParser2; its
 * accessors come in pairs, so isCovered, getMinimumAmount, getAmount and isPercentage return the
 * same fields as isDelivers, getMinDeliveryAmount, getShippingAmount and
 * isShippingAmountIsPercentage.
 */
package com.renretix.services.restaurants;

import java.io.Serializable;

public class ValidateCoordinatesResult2 implements Serializable {

	Long id;
	double shippingAmount;
	double minDeliveryAmount;
	boolean delivers;
	boolean shippingAmountIsPercentage;

	public ValidateCoordinatesResult2() {

	}

	

	@Override
	public String toString() {
		// The text leaves out minDeliveryAmount.
		return "ValidateCoordinatesResult [id=" + id + "shippingAmount="
				+ getShippingAmount() + " delivers=" + isDelivers()
				+ " shippingAmountIsPercentage="
				+ isShippingAmountIsPercentage() + "]";
	}



	public double getShippingAmount() {
		return shippingAmount;
	}



	public boolean isDelivers() {
		return delivers;
	}



	public boolean isShippingAmountIsPercentage() {
		return shippingAmountIsPercentage;
	}



	public double getMinDeliveryAmount() {
		return minDeliveryAmount;
	}

	public boolean isCovered() {
		return delivers;
	}

	public double getMinimumAmount() {
		return minDeliveryAmount;
	}

	public double getAmount() {
		return shippingAmount;
	}

	public boolean isPercentage() {
		return shippingAmountIsPercentage;
	}
}
