/*
 * Holds the account data that a register or update call returns: access token, hash, id, avatar
 * and migration id. getApiToken, getUserHash and getUserId read the same fields as getAccessToken,
 * getHash and getId.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

public class RegisterUpdateUserResult extends ServiceResponse  {

    String avatar;
    Long id;
	String hash;
	String accessToken;
	Long migrationId;
	
	@Override
	public String toString() {
		return "RegisterUpdateUserResult [access_token=" + getAccessToken()
		+ ", hash=" + hash + "]";
	}

	public String getAccessToken() {
		return accessToken;
	}

    public String getHash() {
		return hash;
	}

    public String getAvatar() {
        return avatar;
    }

    public Long getId() {
        return id;
    }

    public String getApiToken() {
        return accessToken;
    }

    public String getUserHash() {
        return hash;
    }

    public Long getUserId() {
        return id;
    }
}
