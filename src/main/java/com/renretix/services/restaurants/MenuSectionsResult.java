/*
 * Carries the menu sections parsed by MenuSectionsResultParser, which writes the package-private
 * field directly and sets it to null when "sections" is not an array.
 */
package com.renretix.services.restaurants;

import com.renretix.model.MenuSection;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class MenuSectionsResult extends ServiceResponse {
	
	ArrayList<MenuSection> sections = new ArrayList<MenuSection>();
	
	public MenuSectionsResult() {
		super();
	}

	public ArrayList<MenuSection> getSections() {
		return sections;
	}

	@Override
	public String toString() {
		return "GetMenuSectionsByRestaurantIDResult [sections=" + sections
				+ "]";
	}
	
	
}
