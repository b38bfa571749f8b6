/*
 * Runs a favorite add or remove as a ServiceTask, passing the update flag to each new
 * UpdateFavoriteClient.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.ServiceTask;
import com.renretix.services.ServiceResponse;

/**
 * Service to add a restaurant to, or remove it from, the user's favorites.
 */
public class UpdateFavoriteService  extends ServiceTask {

    boolean update = false;

    /**
     * This constructor leaves the retry setting to ServiceTask's one-argument constructor, while
     * the other passes it explicitly.
     */
    public UpdateFavoriteService(Activity activity, boolean update) {
        super(activity);
        this.update = update;
    }

    public UpdateFavoriteService(Activity activity, boolean update, boolean retry) {
        super(activity, retry);
        this.update = update;
    }

    protected UpdateFavoriteResult runClient(Object... args) throws Exception {
        return new UpdateFavoriteClient(activity, update).execute(args);
    }

    @Override
    protected ServiceResponse invokeService(Object[] args)
            throws Exception {
        return runClient(args);
    }
}
