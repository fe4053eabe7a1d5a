package com.obnerex.transit;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.obnerex.transit.util.PrefUtils;

/**
 * Makes the analytics tracker at start and keeps the app's opt-out in step with the
 * {@link PrefUtils#PREF_GA_TRACKING} preference.
 */
public class Transit extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String GA_TRACKING_ID = "UA-00000000-1";

    private static Tracker sGaTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sGaTracker = GoogleAnalytics.getInstance(this).getTracker(GA_TRACKING_ID);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(preferences, PrefUtils.PREF_GA_TRACKING);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Tracking is on unless the user turned it off; clearing the preferences turns it on again.
        GoogleAnalytics.getInstance(this).setAppOptOut(!preferences.getBoolean(PrefUtils.PREF_GA_TRACKING, true));
    }

    public static Tracker getGaTracker() {
        return sGaTracker;
    }
}
