package com.obnerex.transit.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * One way of making the trip, found under a search criteria such as "few_rides".
 */
public class Leg {
    private final String criteria;
    final LatLng startLocation;
    final LatLng endLocation;
    private final Map<String, LatLng> bounds;
    private final List<Step> steps;

    public Leg(String criteria, LatLng startLocation, LatLng endLocation, Map<String, LatLng> bounds,
               List<Step> steps) {
        this.criteria = criteria;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.bounds = bounds;
        this.steps = steps;
    }

    public String getCriteria() {
        return criteria;
    }

    public List<Step> getSteps() {
        return steps;
    }

    /**
     * @param corner "southwest" or "northeast"
     */
    public LatLng getBounds(String corner) {
        return bounds.get(corner);
    }
}
