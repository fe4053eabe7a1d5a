package com.obnerex.transit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.obnerex.transit.util.AccountUtils;

import java.io.IOException;

import static com.obnerex.transit.util.LogUtils.LOGD;
import static com.obnerex.transit.util.LogUtils.makeLogTag;

/**
 * The Plus client connects while the fragment is started. Each successful connection fetches an
 * access token in the background, and the result goes to the host through Callbacks.
 */
public class GoogleSigninFragment extends Fragment implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, AccountUtils.AuthenticateCallback {
    private static final String TAG = makeLogTag(GoogleSigninFragment.class);

    /* Request code used to invoke sign in user interactions. */
    private static final int REQUEST_AUTHENTICATE = 100;

    /**
     * Codes 100, 101 and 103 are handled in onActivityResult. Code 102 falls through to super, so
     * keep every code distinct.
     */
    private static final int REQUEST_RECOVER_FROM_AUTH_ERROR = 101;

    private static final int REQUEST_RECOVER_FROM_PLAY_SERVICES_ERROR = 102;

    private static final int REQUEST_PLAY_SERVICES_ERROR_DIALOG = 103;

    private PlusClient mPlusClient;

    private Callbacks signinCallback;

    /**
     * Interface that fragment hosts need to implement to receive auth callbacks.
     */
    public interface Callbacks {
        /**
         * Called when authentication failed
         */
        void onAuthFailed();

        /**
         * Called when the user has successfully signed in
         *
         * @param name        the logged user's full name
         * @param userId      the userId of the logged user (as defined by Google's OpenID)
         * @param accessToken the oauth2 access token of the logged user to use in network calls
         */
        void onAuthSuccess(String name, String userId, String accessToken);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so getActivity() is non-null here.
        PlusClient.Builder builder = new PlusClient.Builder(getActivity(), this, this);
        mPlusClient = builder.setScopes("https://www.googleapis.com/auth/plus.login",
                "https://www.googleapis.com/auth/plus.me").build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with disconnect in onStop. Every start reconnects, and each connection triggers a
        // new token fetch.
        mPlusClient.connect();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement Callbacks. The rethrow only adds a clearer message.
            signinCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GoogleSigninFragment.Callbacks");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_AUTHENTICATE:
            case REQUEST_RECOVER_FROM_AUTH_ERROR:
            case REQUEST_PLAY_SERVICES_ERROR_DIALOG:
                // Only RESULT_OK reconnects. A cancelled resolution leaves the client disconnected
                // and reports nothing to the host.
                if (resultCode == Activity.RESULT_OK && mPlusClient != null) {
                    mPlusClient.connect();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlusClient != null) {
            mPlusClient.disconnect();
        }
    }

    /**
     * Clears the current session
     */
    public void clearSession() {
        // clearDefaultAccount needs a connected client. When the client is not connected, this
        // does nothing.
        if (mPlusClient.isConnected()) {
            mPlusClient.clearDefaultAccount();
            mPlusClient.disconnect();
        }
    }

    /**
     * @see com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener#onConnectionFailed(com.google.android.gms.common.ConnectionResult)
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The resolution result returns with REQUEST_RECOVER_FROM_AUTH_ERROR, which reconnects on
        // RESULT_OK. An error that is neither resolvable nor user-recoverable shows nothing and
        // reports nothing.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(getActivity(), REQUEST_RECOVER_FROM_AUTH_ERROR);
            } catch (IntentSender.SendIntentException e) {
                LOGD(TAG, "Internal error encountered: " + e.getMessage());
            }
        } else {
            int errorCode = result.getErrorCode();
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                Dialog errorDialog =
                        GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), REQUEST_PLAY_SERVICES_ERROR_DIALOG);
                errorDialog.show();
            }
        }
    }

    /**
     * @see com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks#onConnected(android.os.Bundle)
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        LOGD(TAG, "Connected to Google Play Services");
        // Once connected, ask for an access token
        new GetTokenTask(getActivity(), this, mPlusClient.getAccountName(),
                REQUEST_RECOVER_FROM_AUTH_ERROR).execute();
    }

    /**
     * @see com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks#onDisconnected()
     */
    @Override
    public void onDisconnected() {
        LOGD(TAG, "Disconnected from Google Play Services");
    }

    @Override
    public boolean shouldCancelAuthentication() {
        return false;
    }

    @Override
    public void onAuthTokenAvailable(String token) {

        // This runs on the UI thread from onPostExecute, and only with a token. A token that
        // arrives after onStop is dropped: the next onStart connects again and fetches a new one.
        if (!mPlusClient.isConnected()) {
            return;
        }
        Person currentUser = mPlusClient.getCurrentPerson();
        if (currentUser == null) {
            signinCallback.onAuthFailed();
            return;
        }
        signinCallback.onAuthSuccess(currentUser.getDisplayName(),
                currentUser.getId(), token);
    }

    @Override
    public void onRecoverableException(final int code) {
        // This is called from doInBackground on a worker thread, so the dialog has to be posted to
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog d = GooglePlayServicesUtil.getErrorDialog(code, getActivity(),
                        REQUEST_RECOVER_FROM_PLAY_SERVICES_ERROR);
                d.show();
            }
        });
    }

    @Override
    public void onUnRecoverableException(String errorMessage) {
        LOGD(TAG, String.format("Encountered unrecoverable exception: %s",
                errorMessage));
        // This is reached from doInBackground, so onAuthFailed is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                signinCallback.onAuthFailed();
            }
        });
    }

    /**
     * A "one-shot" AsyncTask to get an auth token in the background.
     */
    private static class GetTokenTask extends AsyncTask<Void, Void, String> {

        private String mAccountName;

        private Activity mActivity;

        private AccountUtils.AuthenticateCallback mCallback;

        private int mRequestCode;

        public GetTokenTask(Activity activity, AccountUtils.AuthenticateCallback callback, String name,
                            int requestCode) {
            mAccountName = name;
            mActivity = activity;
            mCallback = callback;
            mRequestCode = requestCode;
        }


        /**
         * Executes the asynchronous job. This runs when you call execute()
         * on the AsyncTask instance.
         */
        @Override
        protected String doInBackground(Void... params) {
            String token = null;
            try {
                // The check happens before the network call. This fragment always answers false.
                if (!mCallback.shouldCancelAuthentication()) {
                    token = GoogleAuthUtil.getToken(mActivity, mAccountName,
                            AccountUtils.AUTH_TOKEN_TYPE);
                }
            } catch (GooglePlayServicesAvailabilityException playEx) {
                mCallback.onRecoverableException(playEx.getConnectionStatusCode());
            } catch (UserRecoverableAuthException userAuthEx) {
                // Start the user recoverable action using the intent returned by
                // getIntent()
                mActivity.startActivityForResult(
                        userAuthEx.getIntent(),
                        mRequestCode);
            } catch (IOException transientEx) {
                // network or server error, the call is expected to succeed if you try again later.
                // Don't attempt to call again immediately - the request is likely to
                // fail, you'll hit quotas or back-off.
                LOGD(TAG, "transient error encountered: " + transientEx.getMessage());
                // A network error gets no retry here and is reported to the host as a failure, the
                // same as the cases below.
                mCallback.onUnRecoverableException(transientEx.getMessage());
            } catch (GoogleAuthException authEx) {
                // Failure. The call is not expected to ever succeed so it should not be
                // retried.
                LOGD(TAG, "transient error encountered: " + authEx.getMessage());
                mCallback.onUnRecoverableException(authEx.getMessage());
            } catch (RuntimeException runtimeEx) {
                LOGD(TAG, "Error encountered: " + runtimeEx.getMessage());
                mCallback.onUnRecoverableException(runtimeEx.getMessage());
            }
            // The token stays null if any catch branch ran.
            return token;
        }

        /**
         * Called once the asynchronous job is finished
         */
        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);

            // A failure has already been reported from doInBackground.
            if (token != null) {
                mCallback.onAuthTokenAvailable(token);
            }
        }
    }
}
