/*
 * Wraps one Order3 for a single-order response; the field starts as a new Order3 rather than null.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

import java.io.Serializable;

public class GetOrderByIdResult extends ServiceResponse implements Serializable {

    com.renretix.model.Order3 order = new com.renretix.model.Order3();

	@Override
	public String toString() {
		return "GetOrderByIDResult [order=" + order + "]";
	}

	public com.renretix.model.Order3 getOrder() {
		return order;
	}

}
