/*
 * Builds the single address query for a forward geocoding request from positional arguments: city
 * id, city name, street number and street, then optional postal code, country and district at
 * indexes 4 to 6.
 */
package com.renretix.services.g;

public class AddressGeocodeRequest extends MapsApiRequest<GeocodeResult>{
	
	public AddressGeocodeRequest() {
		super(GeocodeResult.class);
	}

	@Override
	protected String getUrl() {
		return mapsApiUrl + "geocode/json";
	}
	
	@Override
	protected void addParameters(Object... f) {
		
		String cityId = (String) f[0];
		String cityName = (String) f[1];
		String streetNumber = (String) f[2];
		String street = (String) f[3];
		String postalCode = null;
		// A missing, null or empty postal code is left out; the exception from a short argument
		// array is only printed.
		try {
			postalCode = (String) f[4];
			if (!postalCode.equals("")){			
				postalCode = postalCode.replaceAll(" ", "+");
				if (postalCode != null)
					postalCode = "," + postalCode;
			}
			else{
				postalCode=null;
			}
		} 
		catch (Exception e) {
			System.out.println(e);
		}
		
		cityName = cityName.replaceAll(" ", "+");
		
		if (streetNumber != null)
			streetNumber = "," + streetNumber;
		
		street = "," + street;
		
		// For city id 10, city name New York, number 5, street Main, postal code 10 001 and
		// country US, the address becomes New+York+10+,5+,US+,10+001++,Main+.
		String address = cityName + "+" + cityId;
		
		if (streetNumber != null)
			address = address + "+" + streetNumber + "+";
		
		try {
			String country = ((String) f[5]).replaceAll(" ", "+");
			address = address + (country != null ? "," + country : country);
		} 
		catch (Exception e) {
			System.out.println(e);
		}
		
		try {
			String district = (String) f[6];
			if (district != null)
				address = address + "+," + district;
		} 
		catch (Exception e) {
			System.out.println(e);
		}
		
		if (postalCode != null)
			address = address + "+" + postalCode + "+";
		
		address = address + "+" + street + "+";
		
		addParam("address", address);
		addParam("sensor", Boolean.valueOf(false));
		addParam("language", "en");
	}
}
