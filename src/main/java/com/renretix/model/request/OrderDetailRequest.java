/*
 * One line of an outgoing order, written to JSON by OrderDetailRequestWriter.
 */
package com.renretix.model.request;

import java.util.ArrayList;

public class OrderDetailRequest {

	public Long product;
	public String notes;
	public Integer quantity;
	public Double subtotal;
	public Double unitPrice;
	public ArrayList<OptionGroup> optionGroups;

	/**
	 * Only optionGroups take part in equality; product, quantity and prices do not.
	 */
	@Override
	public boolean equals(Object obj) {
		OrderDetailRequest request = (OrderDetailRequest) obj;
		return request.optionGroups.equals(this.optionGroups);
	}

	@Override
	public String toString() {
		return " OrderDetail [options=" + optionGroups.toString() + "]";
	}

}
