/*
 * Handles two system broadcasts. On a package replace it marks the app as updated and clears the
 * stored address. On an install referrer it URL-decodes and stores the referrer, extracts a gclid
 * value and records when one was first seen, then forwards the intent to Google Analytics'
 * campaign receiver and, outside debug mode with tracking enabled, to MobileAppTracker's Tracker.
 */
package com.renretix.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;
import com.renretix.R2;
import com.renretix.utils.AppPreferences;

import java.net.URLDecoder;

public class AppUpdateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	       System.out.println("Package Name: "+context.getPackageName());
           if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
               Log.w("Broadcast","isUpdate!");
	           AppPreferences.setIsUpdate(context, true);
	           AppPreferences.setAddress(context, null);
           }
		    else if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
		        String referrer = intent.getStringExtra("referrer");
		        System.out.println("Undecoded Referrer: "+referrer);
		        try {

            		// Decodes the percent-encoded referrer as UTF-8 before storing it.
            		String decoded = URLDecoder.decode(referrer.toString(),"utf-8");
		        	
		        	System.out.println("Decoded Referrer: "+decoded);
		        	referrer = decoded;

	        	 	AppPreferences.setReferrer(context, referrer);
		            Log.w("Broadcast","REFERRER="+referrer);
		     		// For "utm_source=x&gclid=abc" the loop sets gclid to "abc"; a later matching
		     		// parameter overwrites an earlier one.
		     		String[] params = referrer.split("&");
		     		String gclid = "(not set)";
		     		for(int i =0; i< params.length; i++){
		     			if(params[i].contains("gclid") && params[i].split("=").length > 1){
		     				gclid = params[i].split("=")[1];
		     				// The first-seen time is written only while the stored value is still
		     				// 0, so later referrers keep the first timestamp.
		     				if(Long.valueOf(AppPreferences.getGclidFirstStorage(context)) == 0){
		     					AppPreferences.setGclidFirstStorage(context, Long.valueOf(System.currentTimeMillis()));
		     				}
		     			}
		     		}
		     		// Stored even when no gclid was found, as "(not set)".
		     		AppPreferences.setGclid(context, gclid);
		            //Tracking with Google
		            new CampaignTrackingReceiver().onReceive(context, intent);
	        		//Tracking with MobileAppTracker
		            if(!AppPreferences.isDebug(context) && context.getResources().getBoolean(R2.BoolRes.tracker_enabled))
		            	new Tracker().onReceive(context, intent);	
                } catch (Exception e) {
                	// Any failure, such as a missing referrer extra, is printed and skips the
                	// storing and forwarding steps that remain.
                	System.out.println(e);

                }
	            Log.w("Broadcast",String.valueOf(referrer));
		    }
		    Log.w("Broadcast",intent.getAction());
	}

}
