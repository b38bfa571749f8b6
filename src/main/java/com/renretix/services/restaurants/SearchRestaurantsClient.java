/*
 * Searches restaurants with GET on the bare "restaurants" path, building the request from the
 * arguments lat, lng, country, area and an optional CEP.
 */
package com.renretix.services.restaurants;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

public class SearchRestaurantsClient extends RestaurantBaseClient<RestaurantsResult> {
	
	
	public SearchRestaurantsClient(Activity activity) {		
		super(activity, RestaurantsResult.class);
		clientName = "SearchRestaurantsClient";
	}
	
	@Override
	protected String getOperation() {
		return "";
	}
	
	@Override
	protected void buildParams(Object[] params) {
		String lat = (String) params[0];
		String lng = (String) params[1];
		Long country = (Long) params[2];
		Long area = (Long) params[3];
		
		// The point is sent only when both coordinates are present: "-34.6" and "-58.4" give
		// "-34.6,-58.4".
		if (null != lat && null != lng) {
			addParam("point", lat + "," + lng);
		}
		
		addParam("country", country);
		
		// An area of null or -1 leaves out the area parameter.
		if (null != area && area.longValue() != -1) {
			addParam("area", area);			
		}

		// CEP
		try {
			// With four arguments this read throws and is caught, so the CEP is optional.
			String cep = (String) params[4];
			if (null != cep && !cep.equals("")) {
				addParam("cep", cep);
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.GET;
	}
		
}
