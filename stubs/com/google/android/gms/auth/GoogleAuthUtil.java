// Stand-in for Google Play services auth (a sign-in service that is not rebuilt here). The token
// is the one the device's AccountManager holds for the Google account and the scope; with none,
// GoogleAuthException.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        String token = AccountManager.get(context)
                .peekAuthToken(new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope);
        if (token == null) {
            throw new GoogleAuthException("No token for " + accountName);
        }
        return token;
    }

    public static String getTokenWithNotification(Context context, String accountName, String scope,
                                                  Bundle extras, String authority, Bundle syncBundle)
            throws IOException, UserRecoverableNotifiedException, GoogleAuthException {
        return getToken(context, accountName, scope);
    }
}
