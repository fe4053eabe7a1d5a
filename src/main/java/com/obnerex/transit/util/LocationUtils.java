/*
 * Copies a Location's latitude and longitude into a Maps LatLng, dropping its other fields such as
 * altitude and accuracy.
 */
package com.obnerex.transit.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {

    private LocationUtils() {
    }

    public static LatLng locationToLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
