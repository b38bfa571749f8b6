/*
 * Runs the appInit call and spreads its result. The API token, token type, last-order flag, the
 * isAmplitude and getAmplitudeKey settings, currency pairs and language go to AppPreferences;
 * countries, the user's country and the SMS and poll country lists go to the Order2 listener.
 * Writes happen in the order shown, so a failure part way leaves the earlier preferences stored.
 */
package com.renretix.services.functions;

import android.app.Activity;

import com.renretix.AppResources;
import com.renretix.model.Order2;
import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.Pair;

import java.util.ArrayList;

public class LoginTask extends ServiceTask {

	/**
	 * Must be non-null, because setCountries and setUserCountry are called on it without a check.
	 */
	private Order2 listener;
	
    public LoginTask(Activity parent, Order2 listener, boolean throwException) {
        super(parent, throwException);
        this.listener = listener;
    }

    /**
     * Same as the three-argument constructor with throwException set to false.
     */
    public LoginTask(Activity parent, Order2 listener) {
        super(parent, false);
        this.listener = listener;
    }

    @Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetchLogin(params);
    }

    protected ApplicationInitResult fetchLogin(Object... params) throws Exception {
        ApplicationInitResult res = (ApplicationInitResult) new ApplicationInitClient(this.activity).execute(params);
          	
        String token = res.getLoginSystemResult().getApiToken().trim();
        
        // Trimming runs before the replace, so " Bearer abc " becomes "Bearer abc" and then "
        // abc", keeping the space that followed the word; a token without "Bearer" is stored
        // trimmed.
        token = token.replace("Bearer", "");
        
        AppPreferences.setApiToken(this.activity.getApplicationContext(), token);
 	       
	    String tokenType = res.getLoginSystemResult().getApiTokenType();
	    AppPreferences.setTokenType(this.activity.getApplicationContext(), tokenType);
	    
	    boolean isLastOrderConfirmed = res.getLoginSystemResult().isLastOrderConfirmed();
        AppPreferences.setLastOrderConfirmed(this.activity.getApplicationContext() , isLastOrderConfirmed);
	    
        this.listener.setCountries(res.getCountries());
        AppPreferences.setAmplitudeEnabled(this.activity.getApplicationContext(), res.getLoginSystemResult().isAmplitude());
        AppPreferences.setAmplitudeKey(this.activity.getApplicationContext(), res.getLoginSystemResult().getAmplitudeKey());
        // Every country whose short name matches the built-in country code becomes the user's
        // country, so with duplicates the last match wins.
        for(int i = 0; i < res.getCountries().size(); i++) {
            // Compares each short name with the built-in countryCode resource, case-sensitively; a
            // match also stores the built-in language resource.
            if (res.getCountries().get(i).getShortName().equals(this.activity.getString(AppResources.StringIds.countryCode))) {
                this.listener.setUserCountry(res.getCountries().get(i));
                AppPreferences.setLanguage(this.activity, this.activity.getString(AppResources.StringIds.language));
            }
        }
        ArrayList<Pair<String, String>> data = new ArrayList<Pair<String, String>>();
        for(int i = 0; i < res.getCountries().size(); i++) {
            // Adds one (currency symbol, short name) pair per country in server order, so a
            // country "uy" with "$" gives ("$", "uy").
            data.add(new Pair<String, String>(res.getCountries().get(i).getCurrencySymbol(), res.getCountries().get(i).getShortName()));
        }
        AppPreferences.setCurrencies(this.activity.getApplicationContext(),data);
          
		if(res.getLoginSystemResult().getEnabledCountries() != null) {
			if(this.listener != null) this.listener.setSmsCountries(res.getLoginSystemResult().getEnabledCountries());
		}
        
		if(res.getLoginSystemResult().getCountryEnableExitPoll() != null && 
		   !res.getLoginSystemResult().getCountryEnableExitPoll().trim().equals("")) {
			
			// The list is split on commas without trimming, so "uy, co" yields "uy" and " co"; a
			// null or blank value leaves the poll countries untouched.
			if(this.listener != null) this.listener.setPollCountries(res.getLoginSystemResult().getCountryEnableExitPoll().split(","));
		}

        return res;
    }
}
