/*
 * Carries the parsed appInit response: the logged-in user, the system login data and the country
 * list, each null when its field is missing. toString prints only the system login part.
 */
package com.renretix.services.functions;

import com.renretix.model.Country;
import com.renretix.model.SystemLogin;
import com.renretix.model.User;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class ApplicationInitResult extends ServiceResponse {

	User loginUserResult;
	SystemLogin loginSystemResult;
	ArrayList<Country> countries;

	public ArrayList<Country> getCountries() {
		return countries;
	}

	public SystemLogin getLoginSystemResult() {
		return loginSystemResult;
	}
	
	public User getLoginUserResult() {
		return loginUserResult;
	}


	@Override
	public String toString() {
		return loginSystemResult.toString();
	}
}
