/*
 * Holds a city's time text, which stays null when "time" is absent or is JSON null.
 */
package com.renretix.services.countries;

import com.renretix.services.ServiceResponse;

public class GetDateResult extends ServiceResponse {

	String time;

	@Override
	public String toString() {
		return "GetDateResult [time=" + getTime() + "]";
	}

	public String getTime() {
		return time;
	}

}
