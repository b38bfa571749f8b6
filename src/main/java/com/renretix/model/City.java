/*
 * A city as parsed by CityParser, which writes the package-private id, name, state and addressName
 * fields directly. getDisplayName prefers addressName and falls back to name. The label, selected
 * flag and country are set only through setters. Equality compares ids only.
 */
package com.renretix.model;

import com.renretix.adapters.Validatable;

import java.io.Serializable;

public class City implements Validatable, Serializable {
	Long id;
	String name;
	String state;
	String addressName;
	private String label;
	private boolean selected = false;
	private Country country = null;

	@Override
	public String toString() {
		return "City [id=" + id + ", name=" + name + ", state=" + state + ", addressName=" + addressName + "]";
	}

	public Long getId() {
		return id;
	}

	/**
	 * Example: with addressName "" and name "Lima" the result is "Lima"; a null addressName falls
	 * back the same way.
	 */
	public String getDisplayName() {
		if (addressName != null && !addressName.equals(""))
			return addressName;
		return name;
	}

	public Country getCountry() {
		return country;
	}
	
	public void setCountry(Country c)
	{
		this.country = c;
	}

	/**
	 * Calls getId on the argument, so the argument must be a City with a non-null id.
	 */
	@Override
	public boolean equals(Object o) {
		City other = (City) o;

		return other.getId().equals(id);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getState() {
		return state;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	public String getAddressName() {
		return addressName;
	}

	public String getName() {
		return name;
	}
}
