// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.AppEventsLogger): nothing leaves
// the device; each app activation and deactivation is kept in memory (ACTIVATIONS) as
// "<package> <app id>" and "<package> deactivated".
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> ACTIVATIONS = Collections.synchronizedList(new ArrayList<String>());

    public static void activateApp(Context context) {
        activateApp(context, null);
    }

    public static void activateApp(Context context, String applicationId) {
        ACTIVATIONS.add(context.getPackageName() + " " + applicationId);
    }

    public static void deactivateApp(Context context) {
        ACTIVATIONS.add(context.getPackageName() + " deactivated");
    }
}
