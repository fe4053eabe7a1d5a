/*
 * An immutable step built by DirectionsParser from one entry of a leg's "steps" array.
 * Route.toString reads its HTML instructions and its distance text when a route is turned into
 * text.
 */
package com.obnerex.transit.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One step of a leg: a walk or a jeepney ride.
 */
public class Step {
    private final String travelMode;
    private final String htmlInstructions;
    private final Distance distance;
    private final LatLng startLocation;
    private final List<LatLng> polylinePoints;

    /**
     * Pairs the text shown to the user with the integer "value" from the same JSON object.
     */
    public static class Distance {
        public final String text;
        public final int value;

        public Distance(String text, int value) {
            this.text = text;
            this.value = value;
        }
    }

    public Step(String travelMode, String htmlInstructions, Distance distance, LatLng startLocation,
                List<LatLng> polylinePoints) {
        this.travelMode = travelMode;
        this.htmlInstructions = htmlInstructions;
        this.distance = distance;
        this.startLocation = startLocation;
        this.polylinePoints = polylinePoints;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    public Distance getDistance() {
        return distance;
    }

    public LatLng getStartLocation() {
        return startLocation;
    }

    /**
     * Returns the points in the order they appear in "polyline_points".
     */
    public List<LatLng> getPolyline_points() {
        return polylinePoints;
    }
}
