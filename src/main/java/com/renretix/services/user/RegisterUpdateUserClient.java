/*
 * Sends either a registration or a profile update to the users service path, chosen once by the
 * update flag. getOperation adds nothing to that path, getHttpMethod picks PUT for an update and
 * POST for a registration, and buildParams reads either a User object or seven positional values
 * to match.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

/**
 * Client for API call "/users" with HTTP POST (register) or PUT (update) method
 */
public class RegisterUpdateUserClient extends UserClient<RegisterUpdateUserResult> {

    boolean update = false;

    public RegisterUpdateUserClient(Activity activity, boolean update) {
        super(activity, RegisterUpdateUserResult.class);
        this.update = update;
        this.clientName = "RegisterUpdateUserClient";
    }

    @Override
    protected String getOperation() {
        return "";
    }

    @Override
    protected void buildParams(Object[] params) {
        // Update expects params[0] to be a com.renretix.model.User; register expects seven
        // positional arguments.
        if (update) {
            // The update branch sends only profile and notification fields taken from the User;
            // email and password are not sent on an update.
            com.renretix.model.User user = (com.renretix.model.User)params[0];

            addParam("avatar", user.getAvatar());
            addParam("facebookAutoShare", user.isFacebookAutoShare());
            addParam("identityCard", user.getIdentityCard());
            addParam("lastName", user.getLastName());
            addParam("mobile", user.getMobile());
            addParam("name", user.getName());
            addParam("nickname", user.getNickname());
            addParam("receivesNewsletter", user.isReceivesNewsletter());
            addParam("receivesReviewReminder", user.isReceivesReviewReminder());
            addParam("receivesSMS", user.isReceivesSMS());
        } else {
            String email = (String)params[0];
            String password = (String)params[1];
            String firstname = (String)params[2];
            String lastname = (String)params[3];
            String deviceIdentifier = (String)params[4];
            // params[5] must be a Long; an Integer country id throws ClassCastException.
            Long country = (Long)params[5];
            String fbtoken = (String)params[6];

            // System info
            String deviceInfo = "";
            try {
                // Joins the device details with pipes: manufacturer M, model N, release 9, SDK 28
                // and identifier abc give M|N|9|28|abc. If building the string throws, deviceInfo
                // stays empty and registration still goes ahead.
                deviceInfo = android.os.Build.MANUFACTURER + "|" + android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE + "|" + android.os.Build.VERSION.SDK + "|" + deviceIdentifier;
            }
            catch (Exception e) {
                System.out.println(e);
            }

            // Referrer
            com.renretix.model.request.TrackingData td = new com.renretix.model.request.TrackingData();
            // The referrer and gclid are read from app preferences through this client's context,
            // serialized, and parsed again into a JSONObject sent as data; any failure there drops
            // only the data parameter.
            td.tracking = com.renretix.utils.AppPreferences.getReferrer(this.getContext());
            td.gclid = com.renretix.utils.AppPreferences.getGclid(this.getContext());
            try {
                String json = com.renretix.model.request.TrackingDataWriter.toJson(td);
                addParam("data", new org.json.JSONObject(json));
            }catch (Exception e) {
                e.printStackTrace();
            }

            addParam("name", firstname);
            addParam("lastName", lastname);
            addParam("email", email);
            addParam("password", password);
            addParam("deviceIdentifier", deviceInfo);
            addParam("country", country);

            // The facebook token is sent only when it is non-null and non-empty, so callers can
            // pass null or an empty string to leave it out.
            if (fbtoken != null && !fbtoken.equals("")) {
                addParam("fbtoken", fbtoken);
            }
        }

    }

	@Override
	public final HttpMethod2 getHttpMethod() {
        return update ? HttpMethod2.PUT : HttpMethod2.POST;
	}

}
