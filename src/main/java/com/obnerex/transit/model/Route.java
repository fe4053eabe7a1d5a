package com.obnerex.transit.model;

import android.text.Html;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A parsed route: its legs. The route starts and ends where its first leg does.
 */
public class Route {
    private final List<Leg> legs;

    public Route(List<Leg> legs) {
        this.legs = legs;
    }

    public List<Leg> getLegs() {
        return legs;
    }

    public LatLng getStartLocation() {
        return legs.get(0).startLocation;
    }

    public LatLng getEndLocation() {
        return legs.get(0).endLocation;
    }

    /**
     * The text that shares a route: its title and ends, then its steps.
     */
    public static String toSMSString(RouteParcel routeParcel, Route route) {
        return routeParcel.title + "\nFrom: " + routeParcel.from + "\nTo: " + routeParcel.to + "\n" + route;
    }

    /**
     * The steps of every leg, one numbered line each, with the instruction as plain text.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        int number = 1;
        for (Leg leg : legs) {
            for (Step step : leg.getSteps()) {
                text.append(number++).append(". ")
                        .append(Html.fromHtml(step.getHtmlInstructions()).toString().trim())
                        .append(" (").append(step.getDistance().text).append(")\n");
            }
        }
        return text.toString();
    }
}
