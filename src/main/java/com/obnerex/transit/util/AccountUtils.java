/*
 * Stores and reads the signed-in user's name, id, auth provider, auth token and API token as
 * strings in the app's default SharedPreferences, and gets new Google OAuth tokens.
 * isAuthenticated depends only on the stored user id, not on any token. refreshUserAuthToken first
 * clears the active Session and the stored token, then requests a fresh token for the stored user
 * id through tryAuthenticateWithErrorNotification, which saves the token and id only on success.
 * signOut closes the session and then wipes the whole default preferences file.
 * startAuthenticationFlow hands control to SplashActivity, passing along the intent to run when it
 * finishes.
 */
package com.obnerex.transit.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.obnerex.transit.ui.SplashActivity;

import java.io.IOException;

import static com.obnerex.transit.util.LogUtils.LOGD;
import static com.obnerex.transit.util.LogUtils.LOGE;
import static com.obnerex.transit.util.LogUtils.LOGI;
import static com.obnerex.transit.util.LogUtils.LOGW;
import static com.obnerex.transit.util.LogUtils.makeLogTag;

/**
 * Helper class encapsulate the details of account and auth token managment.
 */
public class AccountUtils {

    private static final String TAG = makeLogTag(AccountUtils.class);

    /**
     * Keys in the default SharedPreferences file; every getter below returns null when its key has
     * never been written.
     */
    private static final String PREF_USER_AUTH_TOKEN = "user_auth_token";
    private static final String PREF_USER_AUTH_PROVIDER = "user_auth_provider";
    private static final String PREF_LOGGED_USER_NAME = "logged_user_name";
    private static final String PREF_LOGGED_USER_ID = "logged_user_id";
    private static final String PREF_API_TOKEN = "api_token";

    // Scopes required for connecting
    public static final String[] GPLUS_CONNECT_SCOPES = {
            "https://www.googleapis.com/auth/plus.me",
            "https://www.googleapis.com/auth/userinfo.email"
    };

    // Scopes used to build the auth token type
    public static final String[] GPLUS_AUTH_SCOPES = {
            "https://www.googleapis.com/auth/plus.login",
            "https://www.googleapis.com/auth/userinfo.email"
    };

    /**
     * Holds the text "oauth2:" followed by each GPLUS_AUTH_SCOPES entry plus a space, so two
     * scopes give "oauth2:<scope1> <scope2> ", ending with a space.
     */
    public static final String AUTH_TOKEN_TYPE;

    // Builds "oauth2:" followed by the space-separated auth scopes
    static {
        StringBuilder authTypeBuilder = new StringBuilder();
        authTypeBuilder.append("oauth2:");

        for (String scope : GPLUS_AUTH_SCOPES) {
            authTypeBuilder.append(scope).append(" ");
        }

        AUTH_TOKEN_TYPE = authTypeBuilder.toString();
    }

    /**
     * An empty string or a missing id both count as signed out, even if a token is stored.
     */
    public static boolean isAuthenticated(Context context) {
        return !TextUtils.isEmpty(getUserId(context));
    }

    public static String getUserName(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(PREF_LOGGED_USER_NAME, null);
    }

    public static void setUserName(Context context, String userName) {
        LOGD(TAG, "User Name " + userName);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously before returning; its boolean result is not checked here
        // or in the other setters.
        sp.edit().putString(PREF_LOGGED_USER_NAME, userName).commit();
    }

    public static String getUserId(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(PREF_LOGGED_USER_ID, null);
    }

    public static void setUserId(Context context, String userId) {
        LOGD(TAG, "User ID " + userId);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_LOGGED_USER_ID, userId).commit();
    }

    public static String getUserAuthProvider(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(PREF_USER_AUTH_PROVIDER, null);
    }

    public static void setUserAuthProvider(Context context, String authProvider) {
        LOGI(TAG, "Auth Provider " + authProvider);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_USER_AUTH_PROVIDER, authProvider).commit();
    }

    public static String getUserAuthToken(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(PREF_USER_AUTH_TOKEN, null);
    }

    public static void setUserAuthToken(Context context, String authToken) {
        // Logs only the token's length, 0 for null or empty, never the token itself.
        LOGI(TAG, "Auth token of length " + (TextUtils.isEmpty(authToken) ? 0 : authToken.length()));

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Passing null stores no token, so getUserAuthToken then returns null.
        sp.edit().putString(PREF_USER_AUTH_TOKEN, authToken).commit();
    }

    /**
     * Closes and clears the active Session if there is one, then drops the stored Google token;
     * the stored user id is kept.
     */
    static void invalidateUserAuthToken(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }

        setUserAuthToken(context, null);
    }

    /**
     * The token is cleared before the new request, so if that request fails the stored token stays
     * null rather than stale. The stored user id is used as the account name.
     */
    public static void refreshUserAuthToken(Context context) {
        invalidateUserAuthToken(context);
        tryAuthenticateWithErrorNotification(context, "com.obnerex.transit", AccountUtils.getUserId(context));
    }

    public static String getApiToken(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(PREF_API_TOKEN, null);
    }

    public static void setApiToken(Context context, String apiToken) {
        LOGI(TAG, "API token of length " + (TextUtils.isEmpty(apiToken) ? 0 : apiToken.length()));
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_API_TOKEN, apiToken).commit();
    }

    /**
     * Try to retrieve the auth token, and notify the user appropriately if we
     * can't.
     *
     * @param context            the context to perform the authentication in.
     * @param syncAuthority      the syncAuthority to report to
     * @param accountName        the name of the account to get the token for
     */
    static void tryAuthenticateWithErrorNotification(Context context, String syncAuthority, String accountName) {
        try {
            LOGI(TAG, "Requesting new auth token (with notification)");
            // This call blocks on network I/O, and the caller's thread waits for it to finish.
            String token = GoogleAuthUtil.getTokenWithNotification(context, accountName, AUTH_TOKEN_TYPE, null, syncAuthority, null);
            // The token is saved before the user id, and neither is written if any exception is
            // thrown.
            setUserAuthToken(context, token);
            setUserId(context, accountName);
        } catch (UserRecoverableNotifiedException userAuthEx) {
            // The user has been notified; the notification carries the
            // intent to fix the problem.
            LOGW(TAG, "User recoverable exception. Check notification.", userAuthEx);
        } catch (GoogleAuthException unrecoverableAuthEx) {
            // UserRecoverableNotifiedException is a GoogleAuthException, so it must be caught
            // first for its own handler to run.
            LOGE(TAG, "Unrecoverable authentication exception: " + unrecoverableAuthEx.getMessage(), unrecoverableAuthEx);
        } catch (IOException transientEx) {
            LOGE(TAG, "transient error encountered: " + transientEx.getMessage());
        }
    }

    /**
     * clear() removes every key in the default preferences file, not only the ones defined in this
     * class.
     */
    public static void signOut(Context context) {
        invalidateUserAuthToken(context);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().clear().commit();
    }

    public static void startAuthenticationFlow(Context context, Intent finishIntent) {
        Intent loginFlowIntent = new Intent(context, SplashActivity.class);
        // Required so the activity can start from a Context that is not an Activity.
        loginFlowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginFlowIntent.putExtra(SplashActivity.EXTRA_FINISH_INTENT, finishIntent);
        context.startActivity(loginFlowIntent);
    }

    /**
     * Callback contract for an authentication attempt: polled for cancellation, then given either
     * the token, a recoverable error code or an unrecoverable error message.
     */
    public interface AuthenticateCallback {
        /**
         * @return true if the attempt should be canceled
         */
        boolean shouldCancelAuthentication();

        void onAuthTokenAvailable(String token);

        void onRecoverableException(int code);

        void onUnRecoverableException(String msg);
    }

}
