package com.renretix.services.restaurants;

import com.renretix.services.ServiceResponse;

/**
 * Holds the value that ValidateCoordinatesResultParser reads from the response's "result" field.
 */
public class ValidateCoordinatesResult extends ServiceResponse {

	ValidateCoordinatesResult2 zone;

	public ValidateCoordinatesResult2 getZone() {
		return zone;
	}

}
