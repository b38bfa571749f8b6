package com.renretix.services.user;

import com.renretix.model.Order;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

/**
 * One page of the user's orders, read by OrdersResultParser from "data".
 */
public class OrdersResponse extends ServiceResponse {

	/**
	 * Package-private so OrdersResultParser can set it; null when "data" was absent or not an
	 * array.
	 */
	ArrayList<Order> orders;

	public ArrayList<Order> getOrders() {
		return orders;
	}

	@Override
	public String toString() {
		return "OrdersResponse [orders=" + orders + "]";
	}
}
