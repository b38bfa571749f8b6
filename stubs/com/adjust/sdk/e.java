// Stand-in for the attribution SDK's entry point under its one-letter name (com.adjust.sdk.e):
// nothing leaves the device; a(event) keeps the tracked event in memory (EVENTS), and b() / c()
// (a screen resumed / paused) are kept there as "resumed" / "paused".
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class e {
    /** Tracked events, oldest first, as "<token>[ <revenue> <currency>]", "resumed" or "paused". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private e() {
    }

    public static void a(h event) {
        EVENTS.add(event.toString());
    }

    public static void b() {
        EVENTS.add("resumed");
    }

    public static void c() {
        EVENTS.add("paused");
    }
}
