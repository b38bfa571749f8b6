// Stand-in for the mobile app tracker's install-referrer receiver (com.mobileapptracker.Tracker):
// keeps the referrer of an install broadcast in memory (MobileAppTracker.EVENTS).
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Tracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MobileAppTracker.EVENTS.add("referrer " + intent.getStringExtra("referrer"));
    }
}
