/*
 * Fetches a country's cities through GetCitiesClient and sorts the returned list in place by
 * display name before returning it.
 */
package com.renretix.services.countries;

import android.app.Activity;

import com.renretix.model.City;
import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

import java.util.Collections;
import java.util.Comparator;

public class GetSortedCitiesTask extends ServiceTask {

    public GetSortedCitiesTask(Activity parent, boolean throwException) {
        super(parent, throwException);
    }

    @Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetchSortedCities(params);
    }

    protected GetCitiesResult fetchSortedCities(Object... params) throws Exception {
        GetCitiesResult res = new GetCitiesClient(this.activity).execute(params);

        Collections.sort(res.getCities(), new Comparator<City>() {
            @Override
            public int compare(City o1, City o2) {
                // The comparison ignores case, so "amsterdam" and "Amsterdam" compare equal and
                // the stable Collections.sort keeps their server order, while "Berlin" still sorts
                // after "amsterdam".
                return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
            }
        });
        return res;
    }

}
