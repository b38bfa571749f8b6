// Stand-in for the mobile app tracker (com.mobileapptracker.h, its one-letter tracker class):
// nothing leaves the device; what it is told is kept in memory (EVENTS).
//   a(context, advertiserId, conversionKey) set it up, a() the tracker (null before set-up),
//   a(existingUser), a(advertisingId, limitAdTracking), b(androidId), a(action),
//   a(action, revenue, currency).
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class h {
    /** What the tracker was told, oldest first. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static h instance;

    private final String advertiserId;
    private boolean existingUser;
    private String advertisingId;
    private boolean limitAdTracking;
    private String androidId;

    private h(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public static synchronized void a(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new h(advertiserId);
            EVENTS.add("init " + context.getPackageName() + " " + advertiserId);
        }
    }

    public static synchronized h a() {
        return instance;
    }

    public void a(boolean existingUser) {
        this.existingUser = existingUser;
        EVENTS.add("existingUser " + existingUser);
    }

    public void a(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
        EVENTS.add("advertisingId " + advertisingId + " " + limitAdTracking);
    }

    public void b(String androidId) {
        this.androidId = androidId;
        EVENTS.add("androidId " + androidId);
    }

    public void a(String action) {
        EVENTS.add("action " + action + ids());
    }

    public void a(String action, double revenue, String currency) {
        EVENTS.add("action " + action + " " + revenue + " " + currency + ids());
    }

    private String ids() {
        String device = advertisingId != null ? advertisingId : androidId;
        return " [" + advertiserId + (device != null ? " " + device : "") + (existingUser ? " existing" : "")
                + (limitAdTracking ? " limited" : "") + "]";
    }
}
