package com.obnerex.transit.ui;

import static com.obnerex.transit.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obnerex.transit.R;
import com.obnerex.transit.TestSupport;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn(context);
        TestSupport.startServers();
    }

    static GoogleMap mapOf(PlaceSearchActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Builds a new RoboMenu on each call and runs create and then prepare, so the result follows
     * the activity's current state. The done item must exist after these calls, or findItem gives
     * null and the check throws.
     */
    static boolean doneItemVisible(PlaceSearchActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_finish_search).isVisible();
    }

    /** Types the text, chooses the first prediction and waits for its details. */
    static void choosePlace(PlaceSearchActivity place, String typed) {
        AutoCompleteTextView autocomplete = (AutoCompleteTextView) place.findViewById(R.id.placeAutocomplete);
        AtomicBoolean filled = new AtomicBoolean();
        // The observer is registered before setText so that the adapter's first change, after
        // predictions arrive, is not missed.
        autocomplete.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                filled.set(true);
            }
        });
        autocomplete.setText(typed);
        idleUntil(filled::get);
        // A tap on the dropdown's first row: the test host never lays the dropdown out.
        ListView dropdown = new ListView(place);
        dropdown.setAdapter(autocomplete.getAdapter());
        autocomplete.getOnItemClickListener().onItemClick(dropdown, null, 0, 0);
        // A marker appears only after the chosen place's details have loaded, so waiting for it
        // means the place is ready.
        idleUntil(() -> !mapOf(place).getMarkers().isEmpty());
    }

    /** Picks a place for one end of the search screen, as a user does. */
    static void pickPlace(HomeActivity home, int inputContainerId, String typed) {
        home.findViewById(inputContainerId).performClick();
        // One click records the start in two queues: the for-result one, which holds the request,
        // and the plain one.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // This drains the same start from the plain queue, so later peekNextStartedActivity checks
        // in search tests see only the detail Intent.
        shadowOf(home).getNextStartedActivity();
        PlaceSearchActivity place = Robolectric.buildActivity(PlaceSearchActivity.class, request.intent).setup().get();
        choosePlace(place, typed);
        shadowOf(place).clickMenuItem(R.id.action_finish_search);
        // Hands the place screen's result back to home against the original request Intent, as the
        // framework would on return.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(place).getResultIntent());
    }

    @Test
    public void typedPlaceIsChosenReturnedAndShownOnSearchScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.toInputContainer).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        PlaceSearchActivity place = Robolectric.buildActivity(PlaceSearchActivity.class, request.intent).setup().get();
        // Done stays hidden until a place has been chosen.
        assertFalse(doneItemVisible(place));

        AutoCompleteTextView autocomplete = (AutoCompleteTextView) place.findViewById(R.id.placeAutocomplete);
        choosePlace(place, "quiapo");
        assertEquals("Quiapo Church, Quezon Boulevard, Quiapo, Manila", autocomplete.getAdapter().getItem(0).toString());

        Marker marker = mapOf(place).getMarkers().get(0);
        assertEquals(1, mapOf(place).getMarkers().size());
        assertEquals("Quiapo Church", marker.getTitle());
        assertEquals("Quezon Boulevard, Quiapo, Manila", marker.getSnippet());
        // The camera centres on the chosen place's coordinates, which the result Bundle repeats
        // below.
        assertEquals(new LatLng(14.5989, 120.9838), mapOf(place).getCameraPosition().target);
        assertTrue(doneItemVisible(place));

        shadowOf(place).clickMenuItem(R.id.action_finish_search);
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        Intent result = shadowOf(place).getResultIntent();
        Bundle location = result.getBundleExtra("location");
        assertEquals("Quiapo Church", location.getString("name"));
        assertEquals("Quezon Boulevard, Quiapo, Manila", location.getString("formatted_address"));
        assertEquals(14.5989, location.getDouble("lat"), 1e-9);
        assertEquals(120.9838, location.getDouble("lng"), 1e-9);

        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("Quiapo Church", ((TextView) home.findViewById(R.id.toText)).getText().toString());
        // Only the "to" end was picked, so the "from" text stays empty.
        assertEquals("", ((TextView) home.findViewById(R.id.fromText)).getText().toString());
    }

    @Test
    public void myLocationButtonGivesDeviceLocation() {
        PlaceSearchActivity place = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.5547);
        here.setLongitude(121.0244);
        // The provider is enabled before the fix is simulated, so the location can be delivered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);
        // The my-location button is used only after the map has turned its my-location layer on.
        idleUntil(() -> mapOf(place).isMyLocationEnabled());

        // The button click must be handled, returning true, so that Done returns the device fix
        // under the name "My Location".
        assertTrue(mapOf(place).performMyLocationButtonClick());
        shadowOf(place).clickMenuItem(R.id.action_finish_search);

        Bundle location = shadowOf(place).getResultIntent().getBundleExtra("location");
        assertEquals("My Location", location.getString("name"));
        assertEquals(14.5547, location.getDouble("lat"), 1e-9);
        assertEquals(121.0244, location.getDouble("lng"), 1e-9);
    }
}
