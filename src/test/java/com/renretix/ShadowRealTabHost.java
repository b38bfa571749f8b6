package com.renretix;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for TabHost: Robolectric's own TabHost shadow keeps the tabs in a list and hangs
 * their indicators on the TabHost itself, so its TabWidget stays empty, while Android puts each tab's
 * indicator (with its android:id/title) in the TabWidget. This shadow and the one of TabSpec implement
 * nothing, so both run Android's own code. Registered for every test and the start command in
 * robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    /**
     * Without this empty shadow, Robolectric's own TabSpec shadow would still build the indicators
     * its own way.
     */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
