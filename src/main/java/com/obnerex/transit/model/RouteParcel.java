/*
 * Holds five strings for a route and carries them through a Parcel. writeToParcel writes the
 * strings in a fixed order, and CREATOR reads them back through create() in that same order.
 * Adding a field therefore means adding it at the same position on both sides. Parcel's string
 * methods accept null, so null fields survive the round trip.
 */
package com.obnerex.transit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A route as it is passed between screens and stored: its id, both ends, its title and the
 * route JSON.
 */
public class RouteParcel implements Parcelable {
    public String routeId;
    public String from;
    public String to;
    public String title;
    public String json;

    public static RouteParcel create(String routeId, String from, String to, String title, String json) {
        RouteParcel parcel = new RouteParcel();
        parcel.routeId = routeId;
        parcel.from = from;
        parcel.to = to;
        parcel.title = title;
        parcel.json = json;
        return parcel;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(routeId);
        out.writeString(from);
        out.writeString(to);
        out.writeString(title);
        out.writeString(json);
    }

    public static final Creator<RouteParcel> CREATOR = new Creator<RouteParcel>() {
        @Override
        public RouteParcel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads fill routeId, from, to, title
            // and json in the order they were written.
            return create(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public RouteParcel[] newArray(int size) {
            return new RouteParcel[size];
        }
    };
}
