/*
 * Login response holding an access token, a User, name strings and a code, filled by
 * LoginUserResultParser; toString shows only the user and token.
 */
package com.renretix.services.user;

import com.renretix.model.User;
import com.renretix.services.ServiceResponse;

public class LoginUserResult extends ServiceResponse {

	String accessToken;
	User user;
	String lastName;
	String firstName;
	String code;

	public User getUser() {
		return user;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	@Override
	public String toString() {
		return "LoginUserResult [user=" + user + ", accessToken="
				+ accessToken + "]";
	}

	public String getAccessToken() {
		return accessToken;
	}

}
