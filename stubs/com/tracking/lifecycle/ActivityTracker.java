// Stand-in for the screen-session tracker (com.tracking.lifecycle.ActivityTracker), which the
// activities and fragments tell when they are resumed and paused. Nothing leaves the device: each
// call is kept in memory (EVENTS) with the class that made it, and RESUMED holds the screen now in
// front (null when none is).
package com.tracking.lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ActivityTracker {
    /** "resumed <class>" / "paused <class>", oldest first. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /** The class of the screen last resumed and not paused since, or null. */
    public static volatile String RESUMED;

    private ActivityTracker() {
    }

    public static void activityResumed() {
        String screen = caller();
        RESUMED = screen;
        EVENTS.add("resumed " + screen);
    }

    public static void activityPaused() {
        String screen = caller();
        if (screen.equals(RESUMED)) {
            RESUMED = null;
        }
        EVENTS.add("paused " + screen);
    }

    /** The first class on the stack outside this tracker. */
    private static String caller() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String c = e.getClassName();
            if (!c.equals(ActivityTracker.class.getName())) {
                return c;
            }
        }
        return "?";
    }
}
