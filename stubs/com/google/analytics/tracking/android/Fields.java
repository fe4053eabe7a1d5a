// Stand-in for Google Analytics v3 (not rebuilt here): the tracker logs each hit (tag "GAv3"),
// and none while the app is opted out.
package com.google.analytics.tracking.android;

public class Fields {
    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
