/*
 * Display data for a restaurant, set through setters: name, images, description, categories,
 * cuisines, cities, phone and url. The description setter can first pass its input through
 * StateNames.getStateName. findCityByName looks up a city by the name that city displays. Two
 * further accessors write imageUrl and read phone under other names, so what those fields hold
 * depends on the caller.
 */
package com.renretix.model;

import com.renretix.utils.StateNames;

import java.io.Serializable;
import java.util.ArrayList;

public class Restaurant2 implements Serializable {
	
	private ArrayList<String> categories;
    private String displayName;
    private String logoUrl;
    private String imageUrl;
    private String description;
    private ArrayList<String> cuisines;

	private ArrayList<City> cities;
	private String phone;
	private String url;

	public ArrayList<String> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * When parse is true, the stored text is whatever StateNames.getStateName returns for the
	 * input; when false, the input is stored unchanged.
	 */
	public void setDescription(String description, boolean parse) {
		if(parse) {
            this.description = StateNames.getStateName(description);
        }else{
            this.description = description;
        }
	}

	public ArrayList<String> getCuisines() {
		return cuisines;
	}

	public void setCuisines(ArrayList<String> cuisines) {
		this.cuisines = cuisines;
	}

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

	/**
	 * Compares against getDisplayName, so a city with a non-empty addressName is found by that
	 * name and not by name. Returns the first match, or null when none matches. The city list must
	 * have been set first.
	 */
	public City findCityByName(String cityName) {
		for (int cont = 0; cont < cities.size(); cont++)
			if (cities.get(cont).getDisplayName().equals(cityName))
				return cities.get(cont);
		return null;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	// As an address carrier (Brazil): the street type is kept as imageUrl and the CEP as phone.
	public void setPrefix(String prefix) {
		// Replaces any image url already stored.
		this.imageUrl = prefix;
	}
	/**
	 * Returns whatever setPhone last stored.
	 */
	public String getCountryCodeText() {
		return phone;
	}
}
