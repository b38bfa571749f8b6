/*
 * One geocoding result: address parts, formatted address, geometry and types; the three lookups
 * scan the address parts in order and return the long name of the first part carrying the wanted
 * type tag.
 */
package com.renretix.services.g;

import java.util.ArrayList;

public class GeocodeResultItem {
		
	ArrayList<AddressComponent> addressComponents = new ArrayList<AddressComponent>();
	String formattedAddress;
	Geometry geometry;
	ArrayList<String> types = new ArrayList<String>();
	
	public ArrayList<AddressComponent> getAddressComponents() {
		return addressComponents;
	}
	public String getFormattedAddress() {
		return formattedAddress;
	}
	public Geometry getGeometry() {
		return geometry;
	}
	
	@Override
	public String toString() {
		return "GoogleResult [address_components=" + addressComponents
				+ ", formatted_address=" + formattedAddress + ", geometry="
				+ geometry + ", types=" + types + "]";
	}
	
	public String getRoute(){
	
		// A part tagged route but with a null long name stops checking that part's tags and moves
		// to the next part; with no match the result is null.
		for (AddressComponent ac : addressComponents){
			for (String type : ac.getTypes()){
				if ("route".equals(type)){
					if (ac.getLongName() != null)
						return ac.getLongName();
					
					break;
				}
			}
		}
		
		return null;
	}
	
	public String getStreetNumber(){
		
		for (AddressComponent ac : addressComponents){
			for (String type : ac.getTypes()){
				if ("street_number".equals(type)){
					if (ac.getLongName() != null)
						return ac.getLongName();
					
					break;
				}
			}
		}
		
		// Unlike getRoute, no match yields an empty string, which GeocodeResult stores as the
		// street number.
		return "";
	}
	
	public String getPostalCode(){
		
		for (AddressComponent ac : addressComponents){
			for (String type : ac.getTypes()){
				if ("postal_code".equals(type) || "postal_code_prefix".equals(type)){
					if (ac.getLongName() != null)
						return ac.getLongName();
					
					break;
				}
			}
		}
		
		return "";
	}
}
