/*
 * Builds reverse geocoding parameters from latitude and longitude strings at indexes 0 and 1.
 */
package com.renretix.services.g;

public class ReverseGeocodeRequest extends MapsApiRequest<GeocodeResult>{
	
	public ReverseGeocodeRequest() {
		super(GeocodeResult.class);
	}

	@Override
	protected String getUrl() {
		return mapsApiUrl + "geocode/json";
	}

	@Override
	protected void addParameters(Object... params) {
		// MapsApiRequest leaves latlng unencoded, so the comma is sent as is.
		addParam("latlng", (String) params[0] + "," + (String) params[1]);
		addParam("sensor", Boolean.valueOf(false));
		addParam("language", "en");
	}
}
