/*
 * Shows a sign-in screen offering Facebook and Google login. Each button adds its sign-in fragment
 * into R.id.content at most once, tracked by a flag, and the fragment reports back through the
 * Callbacks methods implemented here. On success, the user's name, id, provider and token are
 * stored through AccountUtils, the fragment is removed, and finishLogin optionally starts the
 * intent passed in EXTRA_FINISH_INTENT before closing this activity. On failure a toast is shown
 * and the fragment is removed, so the button can add it again.
 */
package com.obnerex.transit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.obnerex.transit.R;
import com.obnerex.transit.util.AccountUtils;
import com.obnerex.transit.util.LogUtils;

public class SplashActivity extends FragmentActivity implements FbSigninFragment.Callbacks,
        GoogleSigninFragment.Callbacks {
    /**
     * Key for an optional Intent extra; when present, that intent is launched after a successful
     * login.
     */
    public static final String EXTRA_FINISH_INTENT =
            "com.obnerex.transit.extra.FINISH_INTENT";
    private static final String POST_AUTH_CATEGORY =
            "com.obnerex.transit.category.POST_AUTH";

    private static final String TAG = LogUtils.makeLogTag(SplashActivity.class);

    private Intent mFinishIntent;
    /**
     * The flags stop repeated taps from stacking a second fragment under the same tag. They are
     * cleared whenever the fragment is removed, so the button works again after a failure.
     */
    private boolean mIsFbSigninFragmentAdded = false;
    private boolean mIsGoogleSigninFragmentAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_FINISH_INTENT)) {
            mFinishIntent = intent.getParcelableExtra(EXTRA_FINISH_INTENT);
        }

        Button facebookLoginView = (Button) findViewById(R.id.fb_connect);
        facebookLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsFbSigninFragmentAdded) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.content, new FbSigninFragment(), "fb_connect").commit();
                    mIsFbSigninFragmentAdded = true;
                }
            }
        });
        
        Button googleLoginView = (Button) findViewById(R.id.google_connect);
        googleLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsGoogleSigninFragmentAdded) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.content, new GoogleSigninFragment(), "google_connect")
                            .commit();
                    mIsGoogleSigninFragmentAdded = true;
                }
            }
        });
    }

    private void sendLoginRecord(String provider, String accessToken) {
    }

    @Override
    public void onSessionStateChanged(Session session, SessionState state, Exception e) {
        LogUtils.LOGD(TAG, "FB SESSION STATE: " + session.getState());
        
        LogUtils.LOGD(TAG, e == null ? "no exception returned" : e.getMessage());

        if (state.isOpened()) {
            // The token is captured in a final local so the asynchronous callback below can store
            // it.
            final String accessToken = session.getAccessToken();
            // Fetches the user's profile asynchronously. If onCompleted receives a null user,
            // nothing is stored and the activity stays open.
            Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        AccountUtils.setUserName(SplashActivity.this, user.getName());
                        AccountUtils.setUserId(SplashActivity.this, user.getId());
                        AccountUtils.setUserAuthProvider(SplashActivity.this, "facebook");
                        AccountUtils.setUserAuthToken(SplashActivity.this, accessToken);

                        sendLoginRecord("facebook", accessToken);
                        
                        if (mIsFbSigninFragmentAdded) {
                            // Looks the fragment up by the same "fb_connect" tag used when it was
                            // added.
                            FbSigninFragment fbFragment = (FbSigninFragment) getSupportFragmentManager()
                                    .findFragmentByTag("fb_connect");
                            getSupportFragmentManager().beginTransaction().remove(fbFragment).commit();
                            mIsFbSigninFragmentAdded = false;
                        }
                        
                        finishLogin();
                    }
                }
            }).executeAsync();
        } else if (mIsFbSigninFragmentAdded && (session.getState() == SessionState.CLOSED_LOGIN_FAILED
                || session.getState() == SessionState.CLOSED)) {
            // Reached only while the Facebook fragment is still added.
            Toast.makeText(this, "Error signing in using Facebook. Please try again.", Toast.LENGTH_SHORT).show();
            if (mIsFbSigninFragmentAdded) {
                FbSigninFragment fbFragment = (FbSigninFragment) getSupportFragmentManager()
                        .findFragmentByTag("fb_connect");
                getSupportFragmentManager().beginTransaction().remove(fbFragment).commit();
                mIsFbSigninFragmentAdded = false;
            }
        }
    }

    @Override
    public void onAuthSuccess(String userName, String userAccountId, String authToken) {
        // Stores the same four account values as the Facebook path, with "google" as the provider.
        AccountUtils.setUserName(this, userName);
        AccountUtils.setUserId(this, userAccountId);
        AccountUtils.setUserAuthProvider(this, "google");
        AccountUtils.setUserAuthToken(this, authToken);

        sendLoginRecord("google", authToken);

        if (mIsGoogleSigninFragmentAdded) {
            // Looks the fragment up by the "google_connect" tag it was added with.
            GoogleSigninFragment googleFragment = (GoogleSigninFragment) getSupportFragmentManager()
                    .findFragmentByTag("google_connect");
            getSupportFragmentManager().beginTransaction().remove(googleFragment).commit();
            mIsGoogleSigninFragmentAdded = false;
        }
        
        finishLogin();
    }

    @Override
    public void onAuthFailed() {
        Toast.makeText(this, "Error signing in using Google. Please try again.", Toast.LENGTH_SHORT).show();
        // Removing the fragment and clearing the flag lets the Google button start a fresh
        // attempt.
        if (mIsGoogleSigninFragmentAdded) {
            GoogleSigninFragment googleFragment = (GoogleSigninFragment) getSupportFragmentManager()
                    .findFragmentByTag("google_connect");
            getSupportFragmentManager().beginTransaction().remove(googleFragment).commit();
            mIsGoogleSigninFragmentAdded = false;
        }
    }
    
    private void finishLogin() {
        // Without a finish intent, login simply closes this screen. Otherwise, POST_AUTH_CATEGORY
        // is added to the intent before it starts. finish() runs in both cases.
        if (mFinishIntent != null) {
            mFinishIntent.addCategory(POST_AUTH_CATEGORY);
            startActivity(mFinishIntent);
        }
        
        finish();
    }

}
