/*
 * Sends a POST log entry to the "logs" path with an empty operation. buildParams chooses between a
 * city-not-found report and a report that carries the URL, request and response last stored in
 * AppPreferences. Each report is sent as a "tags" parameter plus a "data" string of key=value
 * pairs separated by semicolons.
 */
package com.renretix.services.logs;

import android.app.Activity;

import com.renretix.model.City;
import com.renretix.services.HttpMethod2;
import com.renretix.services.ServiceResponse;
import com.renretix.utils.AppPreferences;

public class LogClient extends LogBaseClient {
	
	public LogClient(Activity activity) {		
		super(activity, LogResult.class);
		clientName = "LogClient";
	}
	
	@Override
	public final String getOperation() {
		return "";
	}
	
	@Override
	protected void buildParams(Object[] params) {
		// params[0] must be a non-null String; any value other than "cityNotFound" is sent as the
		// service name.
		String params0 = (String)params[0];
		if(params0.equals("cityNotFound")){
			addParam("tags", "cityNotFound");
			City selectedcity = (City) params[1];
			String coordinates =(String)params[2];
			System.out.println(coordinates);
			addParam("data", "source=" + "FoodApp!" + ";" +
								 "selectedCity=" + selectedcity.getDisplayName() + ";" +
								 "coordinates=" + coordinates);
		}else{
			addParam("tags", "android");
			City selectedcity = (City) params[1];
			String username =(String)params[2];
			String url = AppPreferences.getUrl(getContext());
			String androidRequest = AppPreferences.getRequest(getContext());
			// Removes '=', ';' and '%' from the stored request, so "a=1;b=2%" becomes "a1b2".
			androidRequest = androidRequest.replace("=", "").replace(";", "").replace("%", "");
			String response = AppPreferences.getResponse(getContext());
			if(androidRequest.equals("")){
			}
			// A null city gives "no_country" and a null username gives "no_user".
			addParam("data", "Url=" + url + ";" +
								 "androidRequest=" + androidRequest + ";" +
								 "response=" + response + ";" +
								 "service=" + params0 + ";" +
								 "country=" + (selectedcity != null ? selectedcity.getCountry().getName() : "no_country") + ";" +
								 "username=" + (username == null ? "no_user" : username));
			// Clearing the stored values keeps the next entry from sending them again.
			AppPreferences.setUrl(getContext(), "");
			AppPreferences.setResponse(getContext(), "");
			AppPreferences.setRequest(getContext(), "");
		}

	}
	
	@Override
	protected ServiceResponse performWithAuth(Object[] params) throws Exception {
		return invoke(params);
	}

	protected LogResult invoke(Object... params) throws Exception {
		return (LogResult) executeRaw(params);
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.POST;
	}
		
}
