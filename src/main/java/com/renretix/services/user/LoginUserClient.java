/*
 * POST login request built from seven positional parameters: user name, password, fbToken, hash,
 * an extended-info flag, a device uuid and an optional country id, plus a device descriptor and
 * stored tracking values.
 */
package com.renretix.services.user;

import android.app.Activity;
import android.os.Build;

import com.renretix.model.request.TrackingData;
import com.renretix.model.request.TrackingDataWriter;
import com.renretix.services.HttpMethod2;
import com.renretix.utils.AppPreferences;

import org.json.JSONObject;

public class LoginUserClient extends UserClient<LoginUserResult> {

	/**
	 * Set from p[4] by buildParams and read by getOperation, so the operation says false until
	 * parameters are built.
	 */
	private boolean extendedInfo = false;
	public LoginUserClient(Activity activity) {
		super(activity, LoginUserResult.class);
		clientName = "LoginUserClient";
	}

	@Override
	protected String getOperation() {
		return "login?extendedInfo=" + this.extendedInfo;
	}

	@Override
	protected void buildParams(Object[] p) {
		String userName = (String) p[0];
		String password = (String) p[1];
		String fbToken = (String) p[2];
		String hash = (String) p[3];
		extendedInfo = (boolean) p[4];
		String uuid = (String) p[5];
		Long countryId2 = (Long) p[6];

		String deviceInfo = "";

		try {
			// Manufacturer, model, release, SDK level and uuid joined with "|"; if this throws,
			// deviceInfo stays empty.
			deviceInfo = Build.MANUFACTURER + "|" + android.os.Build.MODEL + "|"
					+ Build.VERSION.RELEASE + "|" + Build.VERSION.SDK + "|" + uuid;
		} catch (Exception e) {
			System.out.println(e);
	    }
		
		TrackingData trackingData = new TrackingData();
		trackingData.tracking = AppPreferences.getReferrer(getContext());
		trackingData.gclid = AppPreferences.getGclid(getContext());
		// If the tracking data cannot be written or parsed, the data parameter is left out and the
		// login request is still built.
		try {
			String dataString = TrackingDataWriter.toJson(trackingData);
			JSONObject jObjectData = new JSONObject(dataString);
			addParam("data",jObjectData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		addParam("userName", userName);
		addParam("password", password);
		addParam("fbtoken", fbToken);
		addParam("hash", hash);
		addParam("deviceIdentifier", deviceInfo);
		if(countryId2 != null)
			addParam("countryId", countryId2);
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.POST;
	}
}
