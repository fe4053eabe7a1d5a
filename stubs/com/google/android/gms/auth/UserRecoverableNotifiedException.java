// Stand-in for Google Play services auth (a sign-in service that is not rebuilt here).
package com.google.android.gms.auth;

public class UserRecoverableNotifiedException extends GoogleAuthException {
    public UserRecoverableNotifiedException(String message) {
        super(message);
    }
}
