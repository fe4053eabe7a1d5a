// Stand-in for Google Analytics v3 (not rebuilt here): the tracker logs each hit (tag "GAv3"),
// and none while the app is opted out.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        if (!analytics.getAppOptOut()) {
            Log.i("GAv3", trackingId + " hit " + params);
        }
    }
}
