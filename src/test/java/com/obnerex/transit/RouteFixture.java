/*
 * Builds one two-leg route as JSON text from small string helpers, then wraps it in a RouteParcel
 * and in an Intent that opens the route detail screen. leg uses its southwest corner as the leg
 * start and its northeast corner as the leg end, and joins the step strings it is given. step
 * places each step's end, and the second point of its two-point polyline, 0.001 degrees of
 * latitude north of its start. JSON is built once at class load, and parcel and detailIntent both
 * reuse it.
 */
package com.obnerex.transit;

import android.content.Intent;

import com.obnerex.transit.model.RouteParcel;
import com.obnerex.transit.ui.RouteDetailActivity;

import org.robolectric.RuntimeEnvironment;

/** A saved-route-like parcel with two legs, in the route JSON of the transit server. */
public final class RouteFixture {
    /**
     * The first leg has two steps and the second has three, so five steps in all. The first leg's
     * bounds centre on (14.59795, 120.9829) and the second leg's on (14.585, 120.975), which the
     * detail tests expect as camera targets.
     */
    public static final String JSON = "{\"legs\":["
            + leg(14.5970, 120.9820, 14.5989, 120.9838,
            step("walk", "Walk to <b>Quiapo</b>", "350 m", 14.5989, 120.9838),
            step("jeepney", "Ride a jeepney to <b>Ermita</b>", "2.1 km", 14.5970, 120.9820)) + ","
            + leg(14.5800, 120.9700, 14.5900, 120.9800,
            step("walk", "Walk to <b>Intramuros</b>", "500 m", 14.5896, 120.9747),
            step("jeepney", "Ride a jeepney to <b>Luneta</b>", "1.2 km", 14.5850, 120.9760),
            step("walk", "Walk to <b>Rizal Park</b>", "200 m", 14.5831, 120.9794)) + "]}";

    private RouteFixture() {
    }

    /**
     * The doubles print through Java string concatenation, so 14.5970 is written as 14.597.
     */
    private static String point(double lat, double lng) {
        return "{\"lat\":" + lat + ",\"lng\":" + lng + "}";
    }

    /**
     * mode, html and distance are pasted in without escaping, so they must not hold a double quote
     * or a backslash. The distance value is always 1, and only its text varies.
     */
    private static String step(String mode, String html, String distance, double lat, double lng) {
        return "{\"travel_mode\":\"" + mode + "\",\"html_instructions\":\"" + html + "\","
                + "\"distance\":{\"text\":\"" + distance + "\",\"value\":1},"
                + "\"start_location\":" + point(lat, lng) + ",\"end_location\":" + point(lat + 0.001, lng)
                + ",\"polyline_points\":[" + point(lat, lng) + "," + point(lat + 0.001, lng) + "]}";
    }

    /**
     * The same pair of points serves as both the start/end locations and the bounds corners.
     */
    private static String leg(double swLat, double swLng, double neLat, double neLng, String... steps) {
        return "{\"criteria\":\"few_rides\",\"start_location\":" + point(swLat, swLng)
                + ",\"end_location\":" + point(neLat, neLng) + ",\"bounds\":{\"southwest\":" + point(swLat, swLng)
                + ",\"northeast\":" + point(neLat, neLng) + "},\"steps\":[" + String.join(",", steps) + "]}";
    }

    /**
     * Only the route id varies; from, to, title and JSON are the same for every parcel.
     */
    public static RouteParcel parcel(String routeId) {
        return RouteParcel.create(routeId, "Quezon Boulevard, Quiapo", "Roxas Boulevard, Ermita",
                "Quiapo Church - Rizal Park", JSON);
    }

    public static Intent detailIntent() {
        // Route id "42" is the id the detail save test looks up in the provider.
        return new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class)
                .putExtra("com.obnerex.transit.parcelable.route", parcel("42"));
    }
}
