// Stand-in for the Google Places web API (a server that can't be had here): serves autocomplete
// and details, shaped as Places answers them, from the small place list in stubs/places.tsv.
// Autocomplete matches the input within a place's name or address, ignoring case; any key is
// accepted.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlacesServer extends StandInServer {
    private final List<String[]> places = new ArrayList<String[]>();

    public PlacesServer(File placesFile) throws IOException {
        super(0);
        for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                places.add(line.split("\t"));
            }
        }
        route("/autocomplete/json", new Route() {
            @Override
            public JsonObject answer(Map<String, String> query) {
                return autocomplete(required(query, "input"));
            }
        });
        route("/details/json", new Route() {
            @Override
            public JsonObject answer(Map<String, String> query) {
                return details(required(query, "reference"));
            }
        });
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private JsonObject autocomplete(String input) {
        String needle = input.toLowerCase(Locale.ROOT);
        JsonArray predictions = new JsonArray();
        for (String[] place : places) {
            if (place[1].toLowerCase(Locale.ROOT).contains(needle) || place[2].toLowerCase(Locale.ROOT).contains(needle)) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", place[1] + ", " + place[2]);
                prediction.addProperty("reference", place[0]);
                predictions.add(prediction);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("predictions", predictions);
        answer.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        return answer;
    }

    private JsonObject details(String reference) {
        for (String[] place : places) {
            if (place[0].equals(reference)) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", Double.parseDouble(place[3]));
                location.addProperty("lng", Double.parseDouble(place[4]));
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.addProperty("name", place[1]);
                result.addProperty("formatted_address", place[2]);
                result.add("geometry", geometry);
                JsonObject answer = new JsonObject();
                answer.add("result", result);
                answer.addProperty("status", "OK");
                return answer;
            }
        }
        return null;
    }
}
