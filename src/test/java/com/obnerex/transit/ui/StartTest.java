/*
 * Checks that a Home started with no signed-in user starts the splash, passes the splash an intent
 * back to Home as its finish intent, and finishes itself.
 */
package com.obnerex.transit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutStartOpensSignInWithHomeAsFinishIntent() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // This intent is the one the splash uses to reopen Home once sign-in succeeds.
        Intent finishIntent = splash.getParcelableExtra(SplashActivity.EXTRA_FINISH_INTENT);
        assertEquals(HomeActivity.class.getName(), finishIntent.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
