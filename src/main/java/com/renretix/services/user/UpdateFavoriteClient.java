/*
 * Adds or removes a favorite restaurant: update true POSTs to myFavorites, and update false
 * DELETEs myFavorites/{id}; both send restaurantId as a parameter.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class UpdateFavoriteClient extends UserClient<UpdateFavoriteResult> {

    boolean update = false;
    Long restaurantId = (long)0;

    public UpdateFavoriteClient(Activity activity, boolean update) {
        super(activity, UpdateFavoriteResult.class);
        this.update = update;
        this.clientName = "UpdateFavoriteClient";
    }

    @Override
    protected String getOperation() {
        return update ? "myFavorites" : "myFavorites/" + restaurantId;
    }

    @Override
    protected void buildParams(Object[] params) {
        // The assignment inside the call stores the id that getOperation reads, so an id of 7
        // gives myFavorites/7 for the delete.
        addParam("restaurantId", restaurantId = (Long)params[0]);
    }

	@Override
	public final HttpMethod2 getHttpMethod() {
        return update ? HttpMethod2.POST : HttpMethod2.DELETE;
	}

}
