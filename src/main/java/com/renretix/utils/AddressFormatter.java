package com.renretix.utils;

import com.renretix.services.g.AddressComponent;
import com.renretix.services.g.GeocodeResultItem;

import java.util.ArrayList;

/**
 * Labels for geocoder results, written the way addresses are written in the store's country.
 */
public class AddressFormatter {

	/**
	 * One label per result that has a route, in order, so the list runs in step with
	 * GeocodeResult.toAppLocations (which skips the others). A label is the street and number
	 * ("Rua Augusta, 1500" in Brazil, "Calle 10 # 5-20" in Colombia, "Bulevar Artigas 1234"
	 * elsewhere), then the neighbourhood and the city when the result names them.
	 */
	public static ArrayList<String> formatAddresses(ArrayList<GeocodeResultItem> items, String countryShortName) {
		ArrayList<String> labels = new ArrayList<String>();
		for (GeocodeResultItem item : items) {
			String route = item.getRoute();
			// Skipping here must match GeocodeResult.toAppLocations, so label i belongs to
			// location i.
			if (route == null) {
				continue;
			}
			StringBuilder label = new StringBuilder(route);
			String number = item.getStreetNumber();
			// An empty number leaves the street alone, with no separator: "Rua Augusta".
			if (number.length() > 0) {
				if ("br".equals(countryShortName)) {
					label.append(", ");
				} else if ("co".equals(countryShortName)) {
					label.append(" # ");
				} else {
					label.append(" ");
				}
				label.append(number);
			}
			String neighborhood = getComponent(item, "sublocality", "neighborhood");
			if (neighborhood != null) {
				// Brazil joins the neighbourhood with " - ": "Rua Augusta, 1500 - Centro"; other
				// countries use ", ".
				label.append("br".equals(countryShortName) ? " - " : ", ").append(neighborhood);
			}
			String city = getComponent(item, "locality", "administrative_area_level_2");
			// The city is left out when it repeats the neighbourhood, so no label reads "Centro,
			// Centro".
			if (city != null && !city.equals(neighborhood)) {
				label.append(", ").append(city);
			}
			labels.add(label.toString());
		}
		return labels;
	}

	/**
	 * Long name of the first component typed as one of the given types, or null.
	 */
	private static String getComponent(GeocodeResultItem item, String... types) {
		// Types are tried in the order given, so a "sublocality" component wins over a
		// "neighborhood" one listed earlier.
		for (String type : types) {
			for (AddressComponent component : item.getAddressComponents()) {
				if (component.getTypes() != null && component.getTypes().contains(type) && component.getLongName() != null) {
					return component.getLongName();
				}
			}
		}
		return null;
	}
}
