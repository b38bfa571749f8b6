// Stand-in for Google Analytics' hit builders under their short names: a_2 is the screen-view
// builder (d(url) campaign, a() build), b_2 the event builder (a category, b action, c label,
// d(url) campaign, a() build). They hand on to HitBuilders.
package com.google.android.gms.analytics;

import java.util.Map;

public class b {

    public static class a_2 extends HitBuilders.a_2 {
        @Override
        public a_2 d(String url) {
            super.d(url);
            return this;
        }

        public Map<String, String> a() {
            return build();
        }
    }

    public static class b_2 extends HitBuilders.EventBuilder {
        public b_2 a(String category) {
            setCategory(category);
            return this;
        }

        public b_2 b(String action) {
            setAction(action);
            return this;
        }

        public b_2 c(String label) {
            setLabel(label);
            return this;
        }

        public b_2 d(String url) {
            setCampaignParamsFromUrl(url);
            return this;
        }

        public Map<String, String> a() {
            return build();
        }
    }
}
