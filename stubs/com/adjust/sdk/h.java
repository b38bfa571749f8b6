// Stand-in for the attribution SDK's event under its one-letter name (com.adjust.sdk.h): an event
// token with an optional revenue; com.adjust.sdk.e.a(event) records it.
package com.adjust.sdk;

public class h {
    final String eventToken;
    Double revenue;
    String currency;

    public h(String eventToken) {
        this.eventToken = eventToken;
    }

    public void a(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return eventToken + (revenue != null ? " " + revenue + " " + currency : "");
    }
}
