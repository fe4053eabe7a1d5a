// Stand-in for Google Play services Plus (a sign-in service that is not rebuilt here).
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    String getId();
}
