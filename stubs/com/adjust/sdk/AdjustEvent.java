// Stand-in for the attribution SDK's event (com.adjust.sdk.AdjustEvent): an event token with an
// optional revenue (setRevenue), for com.adjust.sdk.Adjust.trackEvent(event), which keeps nothing.
package com.adjust.sdk;

public class AdjustEvent {

    public AdjustEvent(String eventToken) {
    }

    public void setRevenue(double revenue, String currency) {
    }
}
