// Stand-in for the attribution SDK's event under its one-letter name (com.adjust.sdk.h): an event
// token with an optional revenue, for com.adjust.sdk.e.a(event), which keeps nothing.
package com.adjust.sdk;

public class h {

    public h(String eventToken) {
    }

    public void a(double revenue, String currency) {
    }
}
