/*
 * Builds one Retrofit service for the Places web API on the first getInstance() call and hands out
 * that same service afterwards. The endpoint property is read once, inside the private
 * constructor, so changing it later has no effect on the existing instance. autocomplete returns
 * its result on the calling thread, while details delivers its result to a callback. Gson fills
 * the public fields of the response classes by matching field names to JSON keys.
 */
package com.obnerex.transit;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Client of the Google Places web API. The system property "places.endpoint" points it at another
 * server.
 */
public class GooglePlacesClient {
    private static final String DEFAULT_ENDPOINT = "https://maps.googleapis.com/maps/api/place";

    /**
     * Created lazily; the synchronized getter keeps two threads from each building one.
     */
    private static GooglePlacesClient sInstance;

    private final PlacesService mService;

    private GooglePlacesClient() {
        mService = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("places.endpoint", DEFAULT_ENDPOINT))
                .build()
                .create(PlacesService.class);
    }

    public static synchronized GooglePlacesClient getInstance() {
        if (sInstance == null) {
            sInstance = new GooglePlacesClient();
        }
        return sInstance;
    }

    public PlacesService getService() {
        return mService;
    }

    public interface PlacesService {
        /**
         * Has a return type, so Retrofit runs it synchronously and it blocks the calling thread.
         */
        @GET("/autocomplete/json")
        AutocompleteResponse autocomplete(@Query("input") String input, @Query("sensor") boolean sensor,
                                          @Query("key") String key);

        /**
         * Has no return type and takes a Callback, so Retrofit runs it in the background and
         * reports through the callback.
         */
        @GET("/details/json")
        void details(@Query("key") String key, @Query("reference") String reference,
                     @Query("sensor") boolean sensor, Callback<DetailsResponse> callback);
    }

    public static class AutocompleteResponse {
        public List<Prediction> predictions;
    }

    public static class Prediction {
        public String description;
        public String reference;

        /** The text a chosen prediction leaves in the autocomplete field. */
        @Override
        public String toString() {
            // A null description gives a null string here.
            return description;
        }
    }

    public static class DetailsResponse {
        public PlaceDetail result;
    }

    public static class PlaceDetail {
        public String name;
        /**
         * The underscore matches the JSON key; renaming the field would leave it unfilled.
         */
        public String formatted_address;
        public Geometry geometry;
    }

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}
