/*
 * Holds the favorite restaurants from a myFavorites response; the list starts empty, so a response
 * without data reads as no favorites.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class GetFavoriteRestaurantsResult extends ServiceResponse  {

    ArrayList<com.renretix.model.Restaurant> restaurants = new ArrayList<com.renretix.model.Restaurant>();

	@Override
	public String toString() {
		return "GetFavoriteRestaurantsResult [restaurants=" + restaurants + "]";
	}

	public ArrayList<com.renretix.model.Restaurant> getRestaurants() {
		return restaurants;
	}

}
