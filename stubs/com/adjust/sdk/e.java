// Stand-in for the attribution SDK's entry point under its one-letter name (com.adjust.sdk.e):
// a(event) tracks an event, b() / c() tell of a screen resumed / paused; the calls are taken and
// nothing leaves the device.
package com.adjust.sdk;

public final class e {

    private e() {
    }

    public static void a(h event) {
    }

    public static void b() {
    }

    public static void c() {
    }
}
