/*
 * Read-only view of a placed order: its amounts, pickup flag, notes, line details and restaurant.
 * The fields are package-private and have no setters, so only code in com.renretix.model can fill
 * them.
 */
package com.renretix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Order3 implements Serializable {

	Long id;
	Double shippingAmount;
	Double paymentAmount;
	Boolean pickup;
	Double totalAmount;
	String notes;
	ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
	Restaurant restaurant;

	public ArrayList<OrderDetail> getOrderDetails() {
		return orderDetails;
	}

	public Restaurant getRestaurant() {
		return restaurant;
	}

	@Override
	public String toString() {
		// Prints under the label Order and nests the toString of each detail and of the
		// restaurant.
		return "Order [id=" + id + ", shippingAmount=" + getShippingAmount()
				+ ", paymentAmount=" + paymentAmount + ", pickup=" + pickup
				+ ", totalAmount=" + totalAmount + ", notes=" + notes
				+ ", orderDetails=" + orderDetails + ", restaurant="
				+ restaurant + "]";
	}

	public Long getId() {
		return id;
	}

	public Double getShippingAmount() {
		return shippingAmount;
	}
}
