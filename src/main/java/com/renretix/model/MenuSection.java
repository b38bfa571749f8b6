/*
 * Holds one menu section (id, name, position index, image and its products), which
 * MenuSectionParser fills through the package-private fields, since only getters are exposed.
 */
package com.renretix.model;

import java.io.Serializable;
import java.util.ArrayList;

    public class MenuSection implements Serializable {

		Long sectionId;
		String sectionName;
		Integer sectionIndex;
		String image;
		/**
		 * Starts as an empty list; the parser replaces it whenever it reads a products key.
		 */
		ArrayList<MenuProduct> products = new ArrayList<MenuProduct>();
		
		public String getSectionName() {
			return sectionName;
		}
		public ArrayList<MenuProduct> getProducts() {
			return products;
		}
		
		@Override
		public String toString() {
			return "MenuSection [id=" + sectionId + ", sectionName="
					+ sectionName + ", order=" + sectionIndex + ", products="
					+ products + "]";
		}
		
			public String getImage() {
				return image;
			}
	}
