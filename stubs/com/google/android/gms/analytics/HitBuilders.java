// Stand-in for Google Analytics' hit builders: each builds the field map of one hit (screen view
// or event), with the campaign taken from a referrer / campaign URL.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> fields = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            if (value != null) {
                fields.put(key, value);
            }
            return (T) this;
        }

        /**
         * Reads utm_* and gclid parameters from a URL or a bare query ("utm_source=x&..."); a text
         * without them adds nothing.
         */
        @SuppressWarnings("unchecked")
        public T setCampaignParamsFromUrl(String url) {
            fields.putAll(campaign(url));
            return (T) this;
        }

        static Map<String, String> campaign(String url) {
            Map<String, String> campaign = new HashMap<String, String>();
            if (url == null || url.isEmpty()) {
                return campaign;
            }
            String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
            Uri uri = Uri.parse("http://campaign/?" + query);
            String[][] names = {{"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"},
                    {"utm_term", "&ck"}, {"utm_content", "&cc"}, {"gclid", "&gclid"}};
            for (String[] name : names) {
                String value = uri.getQueryParameter(name[0]);
                if (value != null) {
                    campaign.put(name[1], value);
                }
            }
            return campaign;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }

    /** A screen-view hit. */
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            set("&t", "screenview");
        }
    }

    /** An event hit: category, action and label. */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }
}
