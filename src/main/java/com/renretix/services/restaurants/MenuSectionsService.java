/*
 * Fetches a restaurant's menu as a ServiceTask: invokeService passes the arguments to fetch, which
 * sends them through a new RestaurantMenuClient and casts the reply to MenuSectionsResult. The
 * progress flag is passed on to ServiceTask.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

public class MenuSectionsService extends ServiceTask {
	
	public MenuSectionsService(Activity activity, boolean showProgressDialog) {
        super(activity, showProgressDialog);
    }

	protected MenuSectionsResult fetch(Object... params) throws Exception {
		return (MenuSectionsResult) (new RestaurantMenuClient(activity)).execute(params);
	}

    @Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetch(params);
    }
}
