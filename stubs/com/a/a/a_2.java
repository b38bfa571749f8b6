// Stand-in for the session tracker under its one-letter name (com.a.a.a_2): b() in a screen's
// onResume, c() in its onPause. It is the same thing as com.tracking.lifecycle.ActivityTracker,
// which the other screens call, so it hands on to it (which records the calling screen).
package com.a.a;

import com.tracking.lifecycle.ActivityTracker;

public final class a_2 {
    private a_2() {
    }

    public static void b() {
        ActivityTracker.activityResumed();
    }

    public static void c() {
        ActivityTracker.activityPaused();
    }
}
