/*
 * Fetches a restaurant discount as a ServiceTask: invokeService passes the arguments to fetch,
 * which sends them through a new UserDiscountClient and casts the reply to UserDiscountResult.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class UserDiscountService extends ServiceTask {

	public UserDiscountService(Activity activity, boolean showProgressDialog) {
        super(activity, showProgressDialog);
    }

	protected UserDiscountResult fetch(Object... params) throws Exception {
		return (UserDiscountResult) (new UserDiscountClient(activity)).execute(params);
	}
	
	@Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetch(params);
    }
	
}
