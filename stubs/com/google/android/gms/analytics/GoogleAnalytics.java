// Stand-in for Google Analytics' entry point: makes trackers and keeps, in memory, every hit they
// are sent (nothing leaves the device), plus the install referrer that CampaignTrackingReceiver
// hands it.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    String referrer;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void record(Map<String, String> hit) {
        hits.add(Collections.unmodifiableMap(hit));
    }

    /** Every hit sent through any tracker so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
