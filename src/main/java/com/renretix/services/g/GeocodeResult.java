/*
 * Holds the parsed geocoding reply, a status string and its result items, and turns items into
 * Street objects for the app; the found flag is set from outside, by ReverseGeocodeTask.
 */
package com.renretix.services.g;

import com.renretix.model.Street;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class GeocodeResult extends ServiceResponse{

	private boolean found;
	
	ArrayList<GeocodeResultItem> results = new ArrayList<GeocodeResultItem>();
	String status;
	
	public ArrayList<GeocodeResultItem> getResults() {
		return results;
	}
	public String getStatus() {
		return status;
	}
	
	@Override
	public String toString() {
		return "GoogleFindLocationResult [results=" + results + "]";
	}
	
	/**
	 * Each item needs geometry and location, since their coordinates are read before any check;
	 * only items with a route name become a Street, so the list can be shorter than results or
	 * empty.
	 */
	public ArrayList<Street> toAppLocations(){
		
		ArrayList<Street> result = new ArrayList<Street>();
		
		for (GeocodeResultItem item : results){
			String latitude = item.getGeometry().getLocation().getLat().toString();
			String longitude = item.getGeometry().getLocation().getLng().toString();
			String streetName = item.getRoute();
			String streetNumber = item.getStreetNumber();
			String postalCode = item.getPostalCode();
			
			if (streetName != null){
			
				Street al = new Street();
				// Every Street gets id 0, its postal code as region and the street number, which
				// are empty strings when the item lacks them.
				al.setId("0");
				al.setLatitude(latitude);
				al.setLongitude(longitude);
				al.setRegion(postalCode);
				
				if (streetName != null){
					al.setName(streetName);
					al.setNumber(streetNumber);
				}
				else{
					
					try {
						String district = "";
						String[] address = item.getFormattedAddress().split(",");
						district = address[1];
						
						al.setDistrict(district.trim());
					} 
					catch (Exception e) {
						System.out.println(e);
					}
				}
				
				result.add(al);
			}
		}
		
		return result;
	}
	
	public boolean isFound() {
		return found;
	}
	public void setFound(boolean found) {
		this.found = found;
	}
}
