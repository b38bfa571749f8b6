package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

/**
 * Background task that loads one page of the user's orders through GetOrdersClient.
 */
public class OrdersTask extends ServiceTask {

	public OrdersTask(Activity activity, boolean showProgressDialog) {
		super(activity, showProgressDialog);
	}

	/**
	 * Expects country id, offset and page size in that order.
	 */
	protected OrdersResponse fetch(Object... params) throws Exception {
		// params go to GetOrdersClient unchanged: Long country id, Integer offset, Integer page
		// size.
		return new GetOrdersClient(activity).execute(params);
	}

	@Override
	protected ServiceResponse invokeService(Object[] params) throws Exception {
		return fetch(params);
	}
}
