// Stand-in for the mobile app tracker (com.mobileapptracker.MobileAppTracker): nothing leaves the
// device; what it is told is kept in memory (EVENTS).
//   init(context, advertiserId, conversionKey) set it up, getInstance() the tracker (null before
//   set-up), setExistingUser(existingUser), setGoogleAdvertisingId(advertisingId, limitAdTracking),
//   setAndroidId(androidId), measureAction(action), measureAction(action, revenue, currency).
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileAppTracker {
    /** What the tracker was told, oldest first. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static MobileAppTracker instance;

    private final String advertiserId;
    private boolean existingUser;
    private String advertisingId;
    private boolean limitAdTracking;
    private String androidId;

    private MobileAppTracker(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new MobileAppTracker(advertiserId);
            EVENTS.add("init " + context.getPackageName() + " " + advertiserId);
        }
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
        EVENTS.add("existingUser " + existingUser);
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
        EVENTS.add("advertisingId " + advertisingId + " " + limitAdTracking);
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
        EVENTS.add("androidId " + androidId);
    }

    public void measureAction(String action) {
        EVENTS.add("action " + action + ids());
    }

    public void measureAction(String action, double revenue, String currency) {
        EVENTS.add("action " + action + " " + revenue + " " + currency + ids());
    }

    private String ids() {
        String device = advertisingId != null ? advertisingId : androidId;
        return " [" + advertiserId + (device != null ? " " + device : "") + (existingUser ? " existing" : "")
                + (limitAdTracking ? " limited" : "") + "]";
    }
}
