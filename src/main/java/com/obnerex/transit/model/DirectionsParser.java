/*
 * Turns route JSON into model objects top-down: parseJson hands each entry of "legs" to parseLeg,
 * parseLeg hands each step to parseStep, and every coordinate object goes through parseLatLng. The
 * org.json getters throw JSONException on any missing key or wrong type, so the caller gets either
 * a complete Route or no Route at all. Legs, steps and polyline points keep the order of their
 * arrays.
 */
package com.obnerex.transit.model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the transit server's route JSON into a {@link Route}.
 */
public class DirectionsParser {

    /**
     * Only the static methods are used; the private constructor stops instantiation.
     */
    private DirectionsParser() {
    }

    public static Route parseJson(String json) throws JSONException {
        // "legs" must be present as an array; an empty array yields a Route with no legs.
        JSONArray legsJson = new JSONObject(json).getJSONArray("legs");
        List<Leg> legs = new ArrayList<Leg>();
        for (int i = 0; i < legsJson.length(); i++) {
            legs.add(parseLeg(legsJson.getJSONObject(i)));
        }
        return new Route(legs);
    }

    private static Leg parseLeg(JSONObject legJson) throws JSONException {
        JSONObject boundsJson = legJson.getJSONObject("bounds");
        // The keys are the corner names that Leg.getBounds looks up.
        Map<String, LatLng> bounds = new HashMap<String, LatLng>();
        bounds.put("southwest", parseLatLng(boundsJson.getJSONObject("southwest")));
        bounds.put("northeast", parseLatLng(boundsJson.getJSONObject("northeast")));

        JSONArray stepsJson = legJson.getJSONArray("steps");
        List<Step> steps = new ArrayList<Step>();
        for (int i = 0; i < stepsJson.length(); i++) {
            steps.add(parseStep(stepsJson.getJSONObject(i)));
        }
        return new Leg(legJson.getString("criteria"), parseLatLng(legJson.getJSONObject("start_location")),
                parseLatLng(legJson.getJSONObject("end_location")), bounds, steps);
    }

    private static Step parseStep(JSONObject stepJson) throws JSONException {
        JSONObject distanceJson = stepJson.getJSONObject("distance");
        JSONArray pointsJson = stepJson.getJSONArray("polyline_points");
        List<LatLng> points = new ArrayList<LatLng>();
        for (int i = 0; i < pointsJson.length(); i++) {
            points.add(parseLatLng(pointsJson.getJSONObject(i)));
        }
        // The distance keeps both the display text and the integer "value" from the JSON.
        return new Step(stepJson.getString("travel_mode"), stepJson.getString("html_instructions"),
                new Step.Distance(distanceJson.getString("text"), distanceJson.getInt("value")),
                parseLatLng(stepJson.getJSONObject("start_location")), points);
    }

    private static LatLng parseLatLng(JSONObject latLngJson) throws JSONException {
        // Each point needs numeric "lat" and "lng", so {"lat":14.6,"lng":121.0} becomes
        // LatLng(14.6, 121.0).
        return new LatLng(latLngJson.getDouble("lat"), latLngJson.getDouble("lng"));
    }
}
