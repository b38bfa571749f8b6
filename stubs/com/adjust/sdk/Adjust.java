// Stand-in for the attribution SDK's entry point (com.adjust.sdk.Adjust): trackEvent(event) tracks
// an event, onResume() / onPause() tell of a screen resumed / paused; the calls are taken and
// nothing leaves the device.
package com.adjust.sdk;

public final class Adjust {

    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
