/* Stand-in for Google Analytics (com.google.android.gms.analytics, not served by Maven Central): only the members called. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** An event hit: its fields as the map Tracker.send takes. */
    public static class EventBuilder {

        /**
         * Starts empty, while Google Analytics' EventBuilder already sets the hit type "&t" to
         * "event".
         */
        private final Map<String, String> fields = new HashMap<String, String>();

        public EventBuilder setCustomDimension(int index, String value) {
            fields.put("&cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }
}
