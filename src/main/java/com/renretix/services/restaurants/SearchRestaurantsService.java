/*
 * Runs a restaurant search and then groups the returned restaurants into delivery zones. The zones
 * come from each restaurant's comma-separated category names, plus one zone, labelled from a
 * string resource, that holds every restaurant. fetch sends the arguments through a new
 * SearchRestaurantsClient and stores the zones on the result before returning it.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.AppResources;
import com.renretix.model.Category;
import com.renretix.model.Restaurant;
import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchRestaurantsService extends ServiceTask {
	
	public SearchRestaurantsService(Activity activity) {
        super(activity);
    }

    @Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetch(params);
    }
    
    protected RestaurantsResult fetch(Object... params) throws Exception {
	    RestaurantsResult searchResult = (RestaurantsResult) (new SearchRestaurantsClient(activity)).execute(params);
        searchResult.setDeliveryZones(buildDeliveryZones(searchResult));
        return searchResult;
    }


    protected ArrayList<Category> buildDeliveryZones(RestaurantsResult result)
    {
        String allLabel = activity.getResources().getString(AppResources.StringIds.all_categories);
        Category allZone = new Category();
        allZone.setName(allLabel);

        // Zones are keyed by trimmed category name, so " Pizza" and "Pizza" share one entry.
        HashMap<String, Category> mapDeliveryZones = new HashMap<String, Category>();
        mapDeliveryZones.put(allLabel, allZone);

        // Restaurant 1 with "Pizza, Sushi" and restaurant 2 with "Pizza" give Pizza [1, 2], Sushi
        // [1] and the all-categories zone [1, 2].
        for (Restaurant restaurant : result.getRestaurants()) {
            String [] catArray = restaurant.getAllCategories().split(",");
            String catLabel;
            for (int i=0;i<catArray.length;i++) {
                catLabel = catArray[i].trim();
                if (!mapDeliveryZones.containsKey(catLabel)) {
                    Category catObj= new Category();
                    catObj.setName(catLabel);
                    catObj.getRestaurantIds().add(restaurant.getId());
                    mapDeliveryZones.put(catLabel, catObj);
                }
                else {
                    mapDeliveryZones.get(catLabel).getRestaurantIds().add(restaurant.getId());
                }
            }
            mapDeliveryZones.get(allLabel).getRestaurantIds().add(restaurant.getId());
        }



        // HashMap values come out in no defined order, so the order of the list is not fixed.
        return new ArrayList<Category>(mapDeliveryZones.values());
    }

}
