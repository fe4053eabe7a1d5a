/*
 * Opens the Facebook SDK's active session when the fragment is created and forwards every status
 * change to the host activity. The host must implement Callbacks, which onAttach checks. Callbacks
 * are forwarded only while the fragment is attached, and changes that arrive after onDetach are
 * dropped.
 */
package com.obnerex.transit.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Opens the Facebook session and hands each of its state changes to the host.
 */
public class FbSigninFragment extends Fragment {

    /**
     * Null before onAttach and after onDetach.
     */
    private Callbacks mCallbacks;

    /**
     * Interface that fragment hosts need to implement to follow the Facebook session.
     */
    public interface Callbacks {
        void onSessionStateChanged(Session session, SessionState state, Exception e);
    }

    private final Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // The session may report after the fragment has detached, so the null check drops
            // those calls.
            if (mCallbacks != null) {
                mCallbacks.onSessionStateChanged(session, state, exception);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            // Fails at attach time rather than at the first state change.
            throw new ClassCastException(activity.toString() + " must implement FbSigninFragment.Callbacks");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The true flag allows the SDK to show its login UI, and the session is opened again each
        // time the fragment is recreated.
        Session.openActiveSession(getActivity(), this, true, mStatusCallback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the finished activity from receiving further calls.
        mCallbacks = null;
    }
}
