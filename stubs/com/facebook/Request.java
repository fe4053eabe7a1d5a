// Stand-in for the Facebook SDK 3 (a sign-in service that is not rebuilt here). The "me" request
// answers, on the main thread, the session's device account: its name, and the id the device keeps
// for it (AccountManager user data "id"); no user when the session is not open.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                final Account account = session.account;
                if (session.getState().isOpened() && account != null) {
                    final String id = AccountManager.get(session.context).getUserData(account, "id");
                    user = new GraphUser() {
                        @Override
                        public String getName() {
                            return account.name;
                        }

                        @Override
                        public String getId() {
                            return id;
                        }
                    };
                }
                callback.onCompleted(user, new Response());
            }
        });
    }
}
