/*
 * Drives sign-in and sign-out through the splash screen under Robolectric. Accounts are first
 * placed in the device's AccountManager with addDeviceAccount; the Facebook Session and Google
 * token lookup read them back from there. A signed-out HomeActivity hands over to SplashActivity,
 * whose Facebook or Google button signs in asynchronously, so each test idles the main looper
 * until AccountUtils reports a result or a toast appears. One test pauses the AsyncTask executor
 * to check what happens when the token arrives while the splash is stopped.
 */
package com.obnerex.transit.ui;

import static com.obnerex.transit.TestSupport.addDeviceAccount;
import static com.obnerex.transit.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.facebook.Session;
import com.facebook.SessionState;
import com.obnerex.transit.R;
import com.obnerex.transit.TestSupport;
import com.obnerex.transit.util.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's start while signed out: Home hands over to the splash. */
    private SplashActivity startSignedOut() {
        // setup() runs create, start and resume; with nobody signed in, Home starts the splash
        // from there.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent splashIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // Building the splash from Home's own intent carries over its finish-intent extra.
        return Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
    }

    /**
     * A successful sign-in must reopen Home marked with the POST_AUTH category and finish the
     * splash.
     */
    private static void assertHomeReopenedAfterSignIn(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasCategory("com.obnerex.transit.category.POST_AUTH"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void facebookSignInStoresAccountAndReopensHome() {
        Bundle userData = new Bundle();
        userData.putString("id", "100042");
        // The Facebook "me" request takes the user id from the account's "id" user data, hence
        // 100042 below.
        addDeviceAccount(context, "Juan Dela Cruz", Session.ACCOUNT_TYPE, Session.ACCOUNT_TYPE, "fb-token", userData);
        SplashActivity splash = startSignedOut();

        splash.findViewById(R.id.fb_connect).performClick();
        // Sign-in ends on later main-looper turns, so the test idles until AccountUtils records
        // the user.
        idleUntil(() -> AccountUtils.isAuthenticated(context));

        assertEquals("Juan Dela Cruz", AccountUtils.getUserName(context));
        assertEquals("100042", AccountUtils.getUserId(context));
        assertEquals("facebook", AccountUtils.getUserAuthProvider(context));
        assertEquals("fb-token", AccountUtils.getUserAuthToken(context));
        assertHomeReopenedAfterSignIn(splash);
    }

    @Test
    public void facebookSignInWithoutAccountShowsErrorAndStays() {
        // With no Facebook account on the device, the session ends CLOSED_LOGIN_FAILED and sign-in
        // fails.
        SplashActivity splash = startSignedOut();

        splash.findViewById(R.id.fb_connect).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Error signing in using Facebook. Please try again.", ShadowToast.getTextOfLatestToast());
        // The connect fragment tagged "fb_connect" must be gone after a failure.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("fb_connect"));
        assertFalse(AccountUtils.isAuthenticated(context));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void googleSignInStoresAccountAndReopensHome() {
        // The token sits under AccountUtils.AUTH_TOKEN_TYPE, the scope the Google token lookup
        // peeks for.
        addDeviceAccount(context, "juan@example.com", "com.google", AccountUtils.AUTH_TOKEN_TYPE, "g-token", null);
        SplashActivity splash = startSignedOut();

        splash.findViewById(R.id.google_connect).performClick();
        idleUntil(() -> AccountUtils.isAuthenticated(context));

        assertEquals("juan@example.com", AccountUtils.getUserName(context));
        // For Google the account name serves as both user name and user id.
        assertEquals("juan@example.com", AccountUtils.getUserId(context));
        assertEquals("google", AccountUtils.getUserAuthProvider(context));
        assertEquals("g-token", AccountUtils.getUserAuthToken(context));
        assertHomeReopenedAfterSignIn(splash);
    }

    @Test
    public void googleSignInWithoutTokenShowsErrorStoresNothingAndCanRetry() {
        // No token type and no token, so the token lookup finds nothing and throws
        // GoogleAuthException.
        addDeviceAccount(context, "juan@example.com", "com.google", null, null, null);
        SplashActivity splash = startSignedOut();

        splash.findViewById(R.id.google_connect).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Error signing in using Google. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(AccountUtils.getUserId(context));
        assertNull(AccountUtils.getUserAuthToken(context));
        assertFalse(splash.isFinishing());
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("google_connect"));

        // A second tap must run sign-in again, shown by a second toast.
        splash.findViewById(R.id.google_connect).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void googleTokenArrivingAfterStopIsFetchedAgainOnRestart() {
        addDeviceAccount(context, "juan@example.com", "com.google", AccountUtils.AUTH_TOKEN_TYPE, "g-token", null);
        // AsyncTask work queues on this executor until runAll, so the token fetch can be held
        // while the splash stops.
        PausedExecutorService tokenTasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tokenTasks);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().findViewById(R.id.google_connect).performClick();
        idleUntil(tokenTasks::hasQueuedTasks);

        controller.pause().stop();
        // The fetched token lands while the splash is stopped and must not be stored.
        tokenTasks.runAll();
        ShadowLooper.idleMainLooper();
        assertNull(AccountUtils.getUserAuthToken(context));
        assertFalse(controller.get().isFinishing());

        // Coming back to the foreground must queue a fresh fetch, which then completes sign-in.
        controller.start().resume();
        idleUntil(tokenTasks::hasQueuedTasks);
        tokenTasks.runAll();
        idleUntil(() -> AccountUtils.isAuthenticated(context));
        assertEquals("juan@example.com", AccountUtils.getUserName(context));
        assertEquals("g-token", AccountUtils.getUserAuthToken(context));
    }

    @Test
    public void signOutClearsAccountClosesFacebookSessionAndFinishesHome() {
        addDeviceAccount(context, "Juan Dela Cruz", Session.ACCOUNT_TYPE, Session.ACCOUNT_TYPE, "fb-token", null);
        // The Facebook session opens on a later main-looper turn, since the device holds a
        // Facebook account.
        Session session = Session.openActiveSession(context, null, true, (s, state, e) -> { });
        idleUntil(() -> session.getState().isOpened());
        // Marks the app signed in so that Home stays open instead of handing over to the splash.
        TestSupport.signIn(context);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        shadowOf(home).clickMenuItem(R.id.action_signout);

        assertFalse(AccountUtils.isAuthenticated(context));
        assertNull(AccountUtils.getUserAuthToken(context));
        assertEquals(SessionState.CLOSED, session.getState());
        assertTrue(home.isFinishing());
        // After sign-out, a new Home start must hand over to the splash again.
        startSignedOut();
    }

    @Test
    public void refreshStoresNewGoogleToken() {
        addDeviceAccount(context, "juan@example.com", "com.google", AccountUtils.AUTH_TOKEN_TYPE, "fresh-token", null);
        TestSupport.signIn(context);

        // Asserted right after the call with no idling, so the refresh must store the token before
        // it returns.
        AccountUtils.refreshUserAuthToken(context);

        assertEquals("fresh-token", AccountUtils.getUserAuthToken(context));
        assertEquals("juan@example.com", AccountUtils.getUserId(context));
    }
}
