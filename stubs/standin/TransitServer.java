// Stand-in for the transit routing server (not rebuilt here). For two different points it answers
// one "few_rides" leg of three steps along the straight line between them: walk the first tenth,
// ride a jeepney to nine tenths, walk the rest; each distance is computed from the step's ends.
// For the same point twice it answers no legs.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class TransitServer extends StandInServer {
    private static final double EARTH_RADIUS_M = 6371000;

    public TransitServer(int port) throws IOException {
        super(port);
        route("/routes", new Route() {
            @Override
            public JsonObject answer(Map<String, String> query) {
                try {
                    return search(Double.parseDouble(query.get("start_lat")), Double.parseDouble(query.get("start_lng")),
                            Double.parseDouble(query.get("end_lat")), Double.parseDouble(query.get("end_lng")));
                } catch (NullPointerException | NumberFormatException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });
    }

    private static JsonObject search(double startLat, double startLng, double endLat, double endLng) {
        JsonArray legs = new JsonArray();
        if (startLat != endLat || startLng != endLng) {
            double[] a = {startLat, startLng};
            double[] b = {endLat, endLng};
            double[] stop1 = along(a, b, 0.1);
            double[] stop2 = along(a, b, 0.9);
            JsonArray steps = new JsonArray();
            steps.add(step("walk", "Walk to the <b>jeepney stop</b>", a, stop1));
            steps.add(step("jeepney", "Ride a <b>jeepney</b> towards your destination", stop1, stop2));
            steps.add(step("walk", "Walk to <b>your destination</b>", stop2, b));

            JsonObject bounds = new JsonObject();
            bounds.add("southwest", point(new double[]{Math.min(startLat, endLat), Math.min(startLng, endLng)}));
            bounds.add("northeast", point(new double[]{Math.max(startLat, endLat), Math.max(startLng, endLng)}));

            JsonObject leg = new JsonObject();
            leg.addProperty("criteria", "few_rides");
            leg.add("start_location", point(a));
            leg.add("end_location", point(b));
            leg.add("bounds", bounds);
            leg.add("steps", steps);
            legs.add(leg);
        }
        JsonObject answer = new JsonObject();
        answer.add("legs", legs);
        return answer;
    }

    private static double[] along(double[] a, double[] b, double fraction) {
        return new double[]{a[0] + (b[0] - a[0]) * fraction, a[1] + (b[1] - a[1]) * fraction};
    }

    private static JsonObject step(String mode, String instructions, double[] from, double[] to) {
        int meters = (int) Math.round(distanceMeters(from, to));
        JsonObject distance = new JsonObject();
        distance.addProperty("text", meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", meters / 1000.0));
        distance.addProperty("value", meters);
        JsonArray polyline = new JsonArray();
        polyline.add(point(from));
        polyline.add(point(to));

        JsonObject step = new JsonObject();
        step.addProperty("travel_mode", mode);
        step.addProperty("html_instructions", instructions);
        step.add("distance", distance);
        step.add("start_location", point(from));
        step.add("end_location", point(to));
        step.add("polyline_points", polyline);
        return step;
    }

    /** Great-circle distance (haversine). */
    private static double distanceMeters(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    private static JsonObject point(double[] latLng) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", latLng[0]);
        point.addProperty("lng", latLng[1]);
        return point;
    }
}
