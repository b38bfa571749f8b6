// Stand-in for Google Analytics' install-referrer receiver: keeps the referrer of an
// INSTALL_REFERRER broadcast so that trackers made afterwards send its campaign with their hits.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            synchronized (analytics) {
                analytics.referrer = referrer;
            }
        }
    }
}
