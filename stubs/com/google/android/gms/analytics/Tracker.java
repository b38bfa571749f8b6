// Stand-in for Google Analytics' Tracker: setScreenName sets the screen that later hits belong to,
// send(hit) sends a hit built by HitBuilders, enableAdvertisingIdCollection turns on sending the
// advertising id flag. Hits are kept in memory by GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
        // A campaign from the install referrer goes with every hit of the tracker.
        params.putAll(HitBuilders.HitBuilder.campaign(analytics.referrer));
    }

    /** Sets the screen name sent with later hits. */
    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    /** Sends a hit: its own fields plus the tracker's (id, screen, campaign). */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(params);
        sent.putAll(hit);
        analytics.record(sent);
    }

    /** Sets a tracker field sent with every later hit. */
    void set(String key, String value) {
        params.put(key, value);
    }

    /** Turns on sending the advertising id flag with each hit. */
    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }
}
