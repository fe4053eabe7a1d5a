/*
 * Lets the user pick a place, either by typing into an autocomplete box backed by the Google
 * Places API or by tapping the map's my-location button, and returns it to the calling activity.
 * Both paths build the same `placeData` bundle (name, formatted_address, lat, lng), move the
 * single shared marker and camera there, and invalidate the options menu so the 'done' item
 * appears. Tapping 'done' sends `placeData` back under the "location" extra. The location client
 * is connected in `onResume` and disconnected in `onPause`. The first location fix enables the
 * map's my-location layer, whose button leads to the second path.
 */
package com.obnerex.transit.ui;

import static com.obnerex.transit.util.LogUtils.LOGE;
import static com.obnerex.transit.util.LogUtils.LOGV;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obnerex.transit.GooglePlacesClient;
import com.obnerex.transit.R;
import com.obnerex.transit.util.LogUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaceSearchActivity extends BaseActivity
        implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnMyLocationButtonClickListener {
    private static final String TAG = LogUtils.makeLogTag(PlaceSearchActivity.class);

    /**
     * Intervals are in milliseconds: updates are wanted about every 5000 ms, but may arrive as
     * often as every 16 ms when other requests produce fixes.
     */
    private static final LocationRequest LOCATION_REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    private GoogleMap map;
    private LocationClient locationClient;

    private AutoCompleteTextView placeAutocompleteView;
    /**
     * Stays null until a place is chosen; `onPrepareOptionsMenu` reads it to decide whether 'done'
     * is shown.
     */
    private Bundle placeData = null;
    /**
     * Created on the first selection and then reused, so the map never shows more than one place
     * marker.
     */
    private Marker placeMarker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_search);
        setUpUiElements();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The map can be null if `getMap` was not ready earlier, so the setup is retried on every
        // resume.
        setUpMapIfNeeded();
        // Must run before `connect()`, because on the first resume `locationClient` is still null.
        setUpLocationClientIfNeeded();
        locationClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against a pause that is not preceded by a resume that built the client.
        if (locationClient != null) {
            locationClient.disconnect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.place_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // `supportInvalidateOptionsMenu` re-runs menu creation and preparation after a place is
        // chosen; with `placeData` set, the item is no longer hidden.
        if (placeData == null) {
            // Hide the 'done' menu item if we don't have a place selected.
            menu.findItem(R.id.action_finish_search).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_finish_search:
                returnResultAndFinish();
                break;

            default:
                break;
        }
        // The result is already set and `finish()` requested, so passing the item on to super does
        // not undo it.
        return super.onOptionsItemSelected(item);
    }

    private void setUpMapIfNeeded() {
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            if (map != null) {
                // The my-location layer starts off and is switched on by `onLocationChanged` once
                // a fix arrives, so the button only appears after the client is delivering
                // locations.
                map.setMyLocationEnabled(false);
                map.setOnMyLocationButtonClickListener(this);
            }
        }
    }

    private void setUpLocationClientIfNeeded() {
        if (locationClient == null) {
            locationClient = new LocationClient(
                    getApplicationContext(),
                    this,  // ConnectionCallbacks
                    this); // OnConnectionFailedListener
        }
    }

    private void setUpUiElements() {
        // Setup autocomplete view.
        placeAutocompleteView = (AutoCompleteTextView) findViewById(R.id.placeAutocomplete);
        placeAutocompleteView.setAdapter(new PlacesAutoCompleteAdapter(this));
        placeAutocompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The adapter's `getItem` returns the `Prediction` from `predictionList`, and its
                // `reference` is what the details request needs.
                GooglePlacesClient.Prediction item = (GooglePlacesClient.Prediction) parent.getItemAtPosition(position);
                queryPlaceDetails(item.reference);
            }

        });
        placeAutocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // `event` is null when an IME action button fires; for a hardware Enter only the
                // key-up is handled, so the keyboard is hidden once per press.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    // Hide the software keyboard.
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void returnResultAndFinish() {
        Intent returnIntent = new Intent();
        // The bundle carries the keys name, formatted_address, lat and lng, whichever path built
        // it.
        returnIntent.putExtra("location", placeData);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onLocationChanged(Location location) {
        LOGV(TAG, "onLocationChanged: " + location.getLatitude() + "," + location.getLongitude());
        if (map != null) {
            // Called on every update, although only the first one changes anything.
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        LOGV(TAG, "GooglePlayServicesClient connected");
        // Connect to requests updates to user's current GPS location.
        locationClient.requestLocationUpdates(
                LOCATION_REQUEST,
                this);
    }

    @Override
    public void onDisconnected() {
        LOGV(TAG, "GooglePlayServicesClient disconnected");

    }

    @Override
    public boolean onMyLocationButtonClick() {
        boolean handled = false;

        // Returning false when not connected lets the map apply its default button behaviour.
        if (locationClient.isConnected()) {
            Location myLocation = locationClient.getLastLocation();

            placeData = new Bundle();
            placeData.putString("name", "My Location");
            placeData.putString("formatted_address", "My Location");
            // Uses the same keys as a Places result, so the caller cannot tell the two sources
            // apart except by the "My Location" name.
            placeData.putDouble("lat", myLocation.getLatitude());
            placeData.putDouble("lng", myLocation.getLongitude());
            showPlaceMarker(new MarkerOptions()
                    .position(new LatLng(
                            myLocation.getLatitude(),
                            myLocation.getLongitude()))
                    .title(placeData.getString("name"))
                    .snippet(placeData.getString("formatted_address")));
            animateToMarker();
            // Re-runs `onPrepareOptionsMenu`, which now leaves 'done' visible.
            this.supportInvalidateOptionsMenu();
            handled = true;
        }
        return handled;
    }

    /**
     * Blocks on a network request. It is only called from `performFiltering`, which `Filter` runs
     * on a worker thread.
     */
    private List<GooglePlacesClient.Prediction> autocomplete(String input) {

        // Make the request to the Google Places API
        GooglePlacesClient placesClient = GooglePlacesClient.getInstance();
        GooglePlacesClient.AutocompleteResponse autocompleteResponse = placesClient.getService()
                .autocomplete(input, true, "YOUR_GOOGLE_PLACES_API_KEY");

        // Return the list of predictions.
        return autocompleteResponse.predictions;
    }

    private void queryPlaceDetails(String reference) {
        // Make the request to the Google Places API
        GooglePlacesClient placesClient = GooglePlacesClient.getInstance();
        GooglePlacesClient.PlacesService placesService = placesClient.getService();
        Callback<GooglePlacesClient.DetailsResponse> responseCallback = new Callback<GooglePlacesClient.DetailsResponse>() {
            @Override
            public void success(GooglePlacesClient.DetailsResponse detailsResponse, Response response) {
                // Runs asynchronously after the Retrofit request completes. A later result
                // replaces `placeData` and moves the same marker.
                GooglePlacesClient.PlaceDetail placeDetail = detailsResponse.result;
                placeData = new Bundle();
                placeData.putString("name", placeDetail.name);
                placeData.putString("formatted_address", placeDetail.formatted_address);
                placeData.putDouble("lat", placeDetail.geometry.location.lat);
                placeData.putDouble("lng", placeDetail.geometry.location.lng);
                showPlaceMarker(new MarkerOptions()
                        .position(new LatLng(
                                placeData.getDouble("lat"),
                                placeData.getDouble("lng")))
                        .title(placeData.getString("name"))
                        .snippet(placeData.getString("formatted_address")));
                animateToMarker();
                supportInvalidateOptionsMenu();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure the current selection, marker and menu are left unchanged.
                LOGE(TAG, retrofitError.toString());
            }
        };
        placesService.details("YOUR_GOOGLE_PLACES_API_KEY", reference, true, responseCallback);
    }

    private void showPlaceMarker(MarkerOptions markerOptions) {
        if (placeMarker == null) {
            // `map` is assumed non-null here; it is set in `onResume` before any selection can
            // happen.
            placeMarker = map.addMarker(markerOptions);
        } else {
            // Updates in place instead of adding a new marker, keeping the single-marker rule.
            placeMarker.setTitle(markerOptions.getTitle());
            placeMarker.setSnippet(markerOptions.getSnippet());
            placeMarker.setPosition(markerOptions.getPosition());
        }
    }

    private void animateToMarker() {
        // Depends on `showPlaceMarker` having run first so that `placeMarker` exists; zoom 14
        // frames the chosen point.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                placeMarker.getPosition(),
                14.0f));
    }

    /**
     * Rows come from predictionList, which each published filter result replaces, not from
     * ArrayAdapter's own list. getCount, getItem and getView all read that field.
     */
    private class PlacesAutoCompleteAdapter extends ArrayAdapter<GooglePlacesClient.Prediction>
            implements Filterable {

        /**
         * Null until the first results are published.
         */
        private List<GooglePlacesClient.Prediction> predictionList;

        public PlacesAutoCompleteAdapter(Context context) {
            super(context, R.layout.list_item_place_autocomplete);
        }

        @Override
        public int getCount() {
            return predictionList.size();
        }

        @Override
        public GooglePlacesClient.Prediction getItem(int index) {
            return predictionList.get(index);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint produces an empty result with count 0, and no request is
                    // made.
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        List<GooglePlacesClient.Prediction> predictions = autocomplete(constraint.toString());

                        // Assign the data to the FilterResults
                        filterResults.values = predictions;
                        filterResults.count = predictions.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The list is replaced here, on the UI thread, so the rows and the count drawn
                    // always come from the same list.
                    if (constraint != null) {
                        // On a null constraint the previous list is kept, while the count-0 result
                        // below still invalidates the dropdown.
                        predictionList = (List<GooglePlacesClient.Prediction>) results.values;
                    }
                    // Non-empty results refresh the dropdown. Empty ones invalidate it, which
                    // hides the popup until new data arrives.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated for every call; `convertView` is not reused.
            View rowView = inflater.inflate(R.layout.list_item_place_autocomplete, parent, false);

            GooglePlacesClient.Prediction item = predictionList.get(position);
            TextView descriptionView = (TextView) rowView.findViewById(R.id.predictionTitle);
            descriptionView.setText(item.description);

            return rowView;
        }
    }
}
