/*
 * Serializable response holding an order id read from the order member and a first flag.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

import java.io.Serializable;

public class RegisterOrderResult extends ServiceResponse implements Serializable {

	Long orderId;
	boolean first;

	public RegisterOrderResult() {

	}

	public boolean isFirst() {
		return first;
	}

}
