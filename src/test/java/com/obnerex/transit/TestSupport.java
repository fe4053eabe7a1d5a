package com.obnerex.transit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.obnerex.transit.util.AccountUtils;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.PlacesServer;
import standin.TransitServer;

/** Shared steps of the tests: device accounts, a signed-in user, the stand-in servers, waiting. */
public final class TestSupport {
    private static TransitServer sTransitServer;

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while background threads finish their work. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    public static Account addDeviceAccount(Context context, String name, String type, String tokenType,
                                           String token, Bundle userData) {
        Account account = new Account(name, type);
        AccountManager accountManager = AccountManager.get(context);
        accountManager.addAccountExplicitly(account, null, userData);
        if (token != null) {
            accountManager.setAuthToken(account, tokenType, token);
        }
        return account;
    }

    public static void signIn(Context context) {
        AccountUtils.setUserName(context, "juan@example.com");
        AccountUtils.setUserId(context, "juan@example.com");
        AccountUtils.setUserAuthProvider(context, "google");
        AccountUtils.setUserAuthToken(context, "token");
    }

    /** Starts the Places and transit stand-ins once and points the clients at them. */
    public static synchronized void startServers() throws Exception {
        if (sTransitServer == null) {
            System.setProperty("places.endpoint", new PlacesServer(new File("stubs/places.tsv")).start());
            sTransitServer = new TransitServer(0);
            System.setProperty("transit.endpoint", sTransitServer.start());
        }
    }

    /** Runs the action while the transit server is down, then serves again on the same port. */
    public static void withTransitServerDown(Runnable action) throws Exception {
        sTransitServer.stop();
        try {
            action.run();
        } finally {
            String endpoint = System.getProperty("transit.endpoint");
            sTransitServer = new TransitServer(Integer.parseInt(endpoint.substring(endpoint.lastIndexOf(':') + 1)));
            sTransitServer.start();
        }
    }
}
