// Stand-in for the Facebook SDK 3 (a sign-in service that is not rebuilt here): the "me" user.
package com.facebook.model;

public interface GraphUser {
    String getName();

    String getId();
}
