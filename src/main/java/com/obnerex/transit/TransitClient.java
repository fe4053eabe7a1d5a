package com.obnerex.transit;

import com.google.gson.JsonObject;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Client of the transit server's route search. The system property "transit.endpoint" points it
 * at another server.
 */
public class TransitClient {
    private static final String DEFAULT_ENDPOINT = "http://transit.example";

    private static TransitClient sInstance;

    private final TransitService mService;

    private TransitClient() {
        mService = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("transit.endpoint", DEFAULT_ENDPOINT))
                .build()
                .create(TransitService.class);
    }

    public static synchronized TransitClient getInstance() {
        if (sInstance == null) {
            sInstance = new TransitClient();
        }
        return sInstance;
    }

    public TransitService getService() {
        return mService;
    }

    public interface TransitService {
        @GET("/routes")
        void search(@Query("start_lat") String startLat, @Query("start_lng") String startLng,
                    @Query("end_lat") String endLat, @Query("end_lng") String endLng,
                    Callback<Route> callback);
    }

    /**
     * The server's answer. Each leg is kept as the server sent it, so serialising the route gives
     * back the JSON that DirectionsParser reads.
     */
    public static class Route {
        public List<JsonObject> legs;
    }
}
