/*
 * A group of choices on a menu product. details holds every choice parsed from the "options" JSON
 * key. selectedDetails holds the chosen ones and stays null until set. MenuProduct's price methods
 * read quantity: 0 or 1 means each detail's selected flag is used, and any other value means the
 * selectedDetails list is used. equals needs the same id and the same details in both directions.
 */
package com.renretix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuProductOption implements Serializable {

	Long id;
	String name;
	Integer quantity;

	private ArrayList<MenuProductOptionDetail> selectedDetails;
	/**
	 * Starts empty, but MenuProductOptionParser stores null here when the "options" value is not
	 * an array.
	 */
	ArrayList<MenuProductOptionDetail> details = new ArrayList<MenuProductOptionDetail>();

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public String getName() {
		return name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ArrayList<MenuProductOptionDetail> getDetails() {
		return details;
	}

	@Override
	public String toString() {
		return details.size() + " MenuProductOption [quantity=" + quantity + ", details=" + details + ", name=" + name
				+ ", id=" + id + "]";
	}

	/**
	 * containsAll in both directions ignores order and duplicates. It uses
	 * MenuProductOptionDetail.equals, which includes each detail's selected flag. This option
	 * needs a non-null id.
	 */
	@Override
	public boolean equals(Object o) {
		boolean same = false;

		if (o != null) {
			MenuProductOption other = (MenuProductOption) o;
			if (id.equals(other.getId())) {
				ArrayList<MenuProductOptionDetail> details = getDetails();
				ArrayList<MenuProductOptionDetail> others = other.getDetails();
				if (details.containsAll(others) && others.containsAll(details))
					same = true;
			}

		}
		return same;
	}

	public ArrayList<MenuProductOptionDetail> getSelectedDetails() {
		return selectedDetails;
	}

	public void setSelectedDetails(ArrayList<MenuProductOptionDetail> selectedDetails) {
		this.selectedDetails = selectedDetails;
	}

	public ArrayList<MenuProductOptionDetail> getOptions() { return details; }
	public ArrayList<MenuProductOptionDetail> getSelectedOptions() { return selectedDetails; }
}
