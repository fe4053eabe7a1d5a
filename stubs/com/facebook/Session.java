// Stand-in for the Facebook SDK 3 (a sign-in service that is not rebuilt here). A session opens
// when the device holds an account of Facebook's account type in AccountManager; its access token
// is the one the device holds for that account. With no such account it ends CLOSED_LOGIN_FAILED.
// State changes reach the callback on the main thread.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class Session {
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private static Session sActiveSession;

    final Context context;
    Account account;
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private Session(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
                                            final StatusCallback callback) {
        final Session session = new Session(context);
        sActiveSession = session;
        session.state = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccountManager accountManager = AccountManager.get(session.context);
                Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
                Exception exception = null;
                if (accounts.length > 0) {
                    session.account = accounts[0];
                    session.accessToken = accountManager.peekAuthToken(accounts[0], ACCOUNT_TYPE);
                    session.state = SessionState.OPENED;
                } else {
                    exception = new Exception("No Facebook account on this device");
                    session.state = SessionState.CLOSED_LOGIN_FAILED;
                }
                callback.call(session, session.state, exception);
            }
        });
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        account = null;
        state = SessionState.CLOSED;
    }
}
