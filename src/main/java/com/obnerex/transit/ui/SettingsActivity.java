package com.obnerex.transit.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obnerex.transit.R;

/**
 * The settings screen: the analytics preference and the way to About.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
