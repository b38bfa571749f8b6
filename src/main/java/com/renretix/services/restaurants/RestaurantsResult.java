/*
 * Carries the restaurants from a search response, together with delivery zones that are computed
 * afterwards from their categories.
 */
package com.renretix.services.restaurants;

import com.renretix.model.Category;
import com.renretix.model.Restaurant;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class RestaurantsResult extends ServiceResponse {
	
	/**
	 * The parser never touches this field; it stays null until SearchRestaurantsService sets it
	 * from the restaurants' categories.
	 */
	private ArrayList<Category> deliveryZones;
	/**
	 * The parser stores null here when "data" is not an array.
	 */
	ArrayList<Restaurant> restaurants = new ArrayList<Restaurant>();

	public RestaurantsResult() {
		super();
	}

    /**
     *
     * @return array de restaurantes optenidos del WS
     */
	public ArrayList<Restaurant> getRestaurants() {
		return restaurants;
	}

	@Override
	public String toString() {
		return "GetRestaurantsResult [restaurants=" + restaurants + "]";
	}

    public ArrayList<Category> getDeliveryZones() {
        return deliveryZones;
    }

    public void setDeliveryZones(ArrayList<Category> deliveryZones) {
        this.deliveryZones = deliveryZones;
    }
}
