// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.AppEventsLogger): app activations
// and deactivations are taken and nothing leaves the device.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    /**
     * Empty here, unlike the SDK, which logs an app activation event.
     */
    public static void activateApp(Context context) {
    }

    public static void activateApp(Context context, String applicationId) {
    }

    public static void deactivateApp(Context context) {
    }
}
