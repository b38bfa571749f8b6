/*
 * A named category with a list of restaurant ids and an enabled flag that starts false. Equality
 * compares names only, and the id list plays no part in it.
 */
package com.renretix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

	private String name;
	private ArrayList<Long> restaurantIds;

	private boolean enabled = false;

	/**
	 * The id list starts empty. getRestaurantIds returns the list itself, which is how it gets
	 * filled.
	 */
	public Category() {
		restaurantIds = new ArrayList<Long>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Long> getRestaurantIds() {
		return restaurantIds;
	}

	@Override
	public String toString() {
		return "Category [name=" + name + ", restaurantsIds=" + restaurantIds + "]";
	}



	@Override
	public boolean equals(Object o) {;
		return this.getName().equals(((Category)o).getName());
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
