/*
 * Launches the app the way the launcher would, under Robolectric, and prints the visible text of
 * the screen it settles on. The server endpoints go into system properties first, so that clients
 * built afterwards read them. When "start.account" is set, the account and its token are added to
 * the AccountManager before any screen starts. If the start lands on SplashActivity, the example
 * clicks the connect button and waits for the splash to finish, then launches whatever it started.
 * launch() follows chains of screens that hand over at once, and print() walks the resulting view
 * tree.
 */
package com.obnerex.transit;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnerex.transit.ui.SplashActivity;
import com.obnerex.transit.util.AccountUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlacesServer;
import standin.TransitServer;

/**
 * The app's start, as the launcher starts it, on the Robolectric host with the stand-in servers:
 * prints the screen it lands on. With -Dstart.account=NAME, the device holds that Google account
 * and the start signs in with it, then prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // GooglePlacesClient reads this property only when its single instance is first built, so
        // it has to be set before any screen asks for the client.
        System.setProperty("places.endpoint", new PlacesServer(new File("stubs/places.tsv")).start());
        System.setProperty("transit.endpoint", new TransitServer(0).start());
        Context context = RuntimeEnvironment.getApplication();
        String account = System.getProperty("start.account");
        // Without the property, no account is added and the start proceeds signed out.
        if (account != null) {
            Account google = new Account(account, "com.google");
            // The account has no password and no extras; the token is stored under
            // AccountUtils.AUTH_TOKEN_TYPE for that account.
            AccountManager.get(context).addAccountExplicitly(google, null, null);
            AccountManager.get(context).setAuthToken(google, AccountUtils.AUTH_TOKEN_TYPE, "example-token");
        }

        // launch() needs an intent that names its component, and the launcher intent of the app's
        // own package does.
        Activity screen = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        if (screen instanceof SplashActivity && account != null) {
            screen.findViewById(R.id.google_connect).performClick();
            // Pumps the main looper up to 500 times with 10 ms sleeps, about five seconds at most,
            // and stops early once the splash finishes.
            for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Follows the activity the splash started; launch() expects a non-null intent here.
            screen = launch(shadowOf(screen).getNextStartedActivity());
        }
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
    }

    /** Starts the activity of the intent; one that hands over at once gives way to the next. */
    private static Activity launch(Intent intent) throws Exception {
        // The class comes from the intent's explicit component name, so implicit intents can't be
        // launched this way.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume before the looper is pumped.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Fifty rounds of idling and 10 ms sleeps, roughly half a second, give posted work and
        // background results time to reach the main thread.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An activity that finished and started another is replaced by that one, recursively; one
        // that finished without starting anything is returned as it is.
        return activity.isFinishing() && next != null ? launch(next) : activity;
    }

    /**
     * Depth-first in child order, so the lines come out in layout order.
     */
    private static void print(View view) {
        // isShown() is false if the view or any ancestor is hidden, and the early return skips the
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons are TextViews, so their labels print too; an empty field prints its hint in
            // brackets, and an empty field with no hint prints nothing.
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
