/*
 * Runs the settings, about and help screens of a signed-in app under Robolectric. Each test starts
 * from a fresh HomeActivity and reaches the other screens through the intents Home or Settings
 * started, which it reads back from the shadows. The analytics test counts hits as log lines under
 * the "GAv3" tag, which Tracker writes once per hit sent while the app is not opted out.
 */
package com.obnerex.transit.ui;

import static com.obnerex.transit.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.obnerex.transit.R;
import com.obnerex.transit.TestSupport;
import com.obnerex.transit.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutHelpTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Sign-in must come before Home is built: a signed-out Home starts the splash and finishes
        // itself, as StartTest shows.
        TestSupport.signIn(context);
        TestSupport.startServers();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private SettingsActivity openSettings() {
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // Builds Settings from the exact intent Home started, so any extras Home put on it reach
        // the screen.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private int hitsAfterFindRoutes() {
        Bundle end = new Bundle();
        end.putString("formatted_address", "Ermita");
        // get() throws NoSuchElementException if Home has no SearchFragment attached.
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchFragment).findFirst().get();
        search.setStartLocation(end);
        search.setEndLocation(end);
        // Logs and toasts are cleared first so that both the hit count and the toast wait below
        // see only this search.
        ShadowLog.clear();
        ShadowToast.reset();
        home.findViewById(R.id.get_routes_button).performClick();
        // The search answers zero legs for one place at both ends; wait for it to end.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Tracker logs one "GAv3" line per hit it sends, so the size equals the hits this search
        // sent.
        return ShadowLog.getLogsForTag("GAv3").size();
    }

    @Test
    public void analyticsPreferenceStopsHits() {
        SettingsActivity settings = openSettings();
        CheckBoxPreference tracking = (CheckBoxPreference) settings.findPreference(PrefUtils.PREF_GA_TRACKING);
        assertTrue(tracking.isChecked());

        // List position 0 is the analytics checkbox; a click flips it, here from checked to
        // unchecked.
        settings.getListView().performItemClick(null, 0, 0);
        assertFalse(tracking.isChecked());
        // With tracking off the search must log no hit at all.
        assertEquals(0, hitsAfterFindRoutes());

        settings.getListView().performItemClick(null, 0, 0);
        // Clicking again turns tracking back on, and the same search now sends exactly one hit.
        assertEquals(1, hitsAfterFindRoutes());
    }

    @Test
    public void aboutOpensFromSettingsWithVersionLinksAndRating() {
        SettingsActivity settings = openSettings();
        // Position 1 is the About entry, which must start AboutActivity.
        settings.getListView().performItemClick(null, 1, 1);
        Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();

        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_id)).getText().toString());
        Spanned privacy = (Spanned) ((TextView) about.findViewById(R.id.privacypolicy)).getText();
        assertEquals("http://transit.example/privacy",
                privacy.getSpans(0, privacy.length(), URLSpan.class)[0].getURL());

        about.findViewById(R.id.rateapp).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.obnerex.transit", rate.getDataString());

        // Without an app store to open, the tap does nothing.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.rateapp).performClick();
        assertFalse(about.isFinishing());
    }

    @Test
    public void helpOpensHelpPage() {
        // Help leaves the app: it starts a plain ACTION_VIEW on the help page's web address.
        shadowOf(home).clickMenuItem(R.id.action_help);

        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://transit.example/help/android", help.getDataString());
    }
}
