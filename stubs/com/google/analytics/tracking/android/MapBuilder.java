// Stand-in for Google Analytics v3 (not rebuilt here): the tracker logs each hit (tag "GAv3"),
// and none while the app is opted out.
package com.google.analytics.tracking.android;

import java.util.Map;
import java.util.TreeMap;

public class MapBuilder {
    private final Map<String, String> map = new TreeMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value == null ? null : value.toString());
    }

    public MapBuilder set(String paramName, String paramValue) {
        if (paramValue != null) {
            map.put(paramName, paramValue);
        }
        return this;
    }

    public Map<String, String> build() {
        return new TreeMap<String, String>(map);
    }
}
