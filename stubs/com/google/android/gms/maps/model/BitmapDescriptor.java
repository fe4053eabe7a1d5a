// Stand-in for the Google Maps Android API (a renderer, not rebuilt here): state kept in memory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
