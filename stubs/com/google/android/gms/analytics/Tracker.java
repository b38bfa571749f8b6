// Stand-in for Google Analytics' Tracker, under its public names (send, setScreenName) on top of
// the base d that most screens hold.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker extends d {

    Tracker(GoogleAnalytics analytics, String trackingId) {
        super(analytics, trackingId);
    }

    /** Turns on sending the advertising id flag with each hit. */
    public void a(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    public void setScreenName(String screenName) {
        a(screenName);
    }

    public void send(Map<String, String> hit) {
        a(hit);
    }
}
