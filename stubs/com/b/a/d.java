// Stand-in for the crash reporter under its one-letter name (com.b.a.d): nothing leaves the
// device; a(context) marks the reporter started for that app, a(priority, tag, message) keeps a
// log line, both in memory (REPORTS).
package com.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class d {
    /** What the reporter was given, oldest first: "start <package>" and "<priority> <tag> <message>". */
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

    private d() {
    }

    public static void a(Context context) {
        REPORTS.add("start " + context.getPackageName());
    }

    public static void a(int priority, String tag, String message) {
        REPORTS.add(priority + " " + tag + " " + message);
    }
}
