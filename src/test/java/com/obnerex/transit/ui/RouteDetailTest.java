/*
 * Opens RouteDetailActivity with the two-leg fixture and checks what the map and step list show
 * for the selected leg. It also checks how a step tap or a leg choice moves the camera, the text
 * that sharing sends, saving through the provider, recreation, and malformed JSON closing the
 * screen. setUp signs in and builds the activity fully with setup before each test. The controller
 * is kept so that a test can recreate the activity.
 */
package com.obnerex.transit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.obnerex.transit.R;
import com.obnerex.transit.RouteFixture;
import com.obnerex.transit.TestSupport;
import com.obnerex.transit.model.RouteParcel;
import com.obnerex.transit.provider.RouteContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<RouteDetailActivity> controller;
    private RouteDetailActivity detail;

    @Before
    public void setUp() {
        TestSupport.signIn(context);
        controller = Robolectric.buildActivity(RouteDetailActivity.class, RouteFixture.detailIntent()).setup();
        detail = controller.get();
    }

    private GoogleMap map() {
        return ((RouteMapFragment) detail.getSupportFragmentManager().findFragmentByTag("route_map")).getMap();
    }

    /**
     * Idling the main looper lets the toggle's fragment changes run before the list view is looked
     * up.
     */
    private ListView toggleStepList() {
        shadowOf(detail).clickMenuItem(R.id.action_toggle_list);
        ShadowLooper.idleMainLooper();
        return (ListView) detail.findViewById(R.id.stepList);
    }

    /**
     * Returns the drawable resource id the row icon was made from, so tests compare it with
     * R.drawable ids.
     */
    private static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.travelModeIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mapAndStepListShowTheRoute() {
        // The first leg's two steps give four markers here, and the second leg's three steps give
        // five later. The first marker carries the parcel's "from" text.
        assertEquals(4, map().getMarkers().size());
        assertEquals("Quezon Boulevard, Quiapo", map().getMarkers().get(0).getTitle());
        assertEquals("Walk to Quiapo", map().getMarkers().get(2).getTitle());
        assertEquals(2, map().getPolylines().size());
        // The target is the centre of the first leg's bounds: (14.5970 + 14.5989) / 2 = 14.59795
        // and (120.9820 + 120.9838) / 2 = 120.9829.
        assertEquals(new LatLng(14.59795, 120.9829), map().getCameraPosition().target);

        ListView steps = toggleStepList();
        assertEquals("Quiapo Church - Rizal Park", detail.getTitle().toString());
        assertEquals("Quezon Boulevard, Quiapo", ((TextView) detail.findViewById(R.id.titleHeaderFrom)).getText().toString());
        assertEquals(2, steps.getAdapter().getCount());
        // The empty view is hidden because the list has rows.
        assertEquals(View.GONE, detail.findViewById(android.R.id.empty).getVisibility());
        View walk = steps.getAdapter().getView(0, null, steps);
        View ride = steps.getAdapter().getView(1, null, steps);
        // The fixture's <b> tags are gone from the shown instruction.
        assertEquals("Walk to Quiapo", ((TextView) walk.findViewById(R.id.stepInstruction)).getText().toString());
        assertEquals("350 m", ((TextView) walk.findViewById(R.id.stepDistance)).getText().toString());
        assertEquals(R.drawable.ic_walk, iconOf(walk));
        assertEquals(R.drawable.ic_jeep, iconOf(ride));

        // Tapping row 1, the jeepney step starting at 14.5970, 120.9820, centres the camera on
        // that step's start.
        steps.performItemClick(ride, 1, 1);
        assertEquals(new LatLng(14.5970, 120.9820), map().getCameraPosition().target);
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("route_detail"));

        // Hiding and then showing the list again still adds no "route_detail" fragment.
        toggleStepList();
        toggleStepList();
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("route_detail"));
    }

    @Test
    public void unreadableRouteClosesTheScreen() {
        // "{" is JSON cut short, so the route cannot be parsed.
        Intent intent = RouteFixture.detailIntent().putExtra("com.obnerex.transit.parcelable.route",
                RouteParcel.create("7", "Quiapo", "Ermita", "Quiapo - Ermita", "{"));

        // Only create runs, so the activity must start finishing during onCreate itself.
        assertTrue(Robolectric.buildActivity(RouteDetailActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void stepListOpensAfterRecreation() {
        // recreate gives a new instance, so detail is reassigned or the helpers would use the
        // destroyed one.
        detail = controller.recreate().get();

        assertEquals(2, toggleStepList().getAdapter().getCount());
    }

    @Test
    public void shareOpensChooserWithRouteText() {
        shadowOf(detail).clickMenuItem(R.id.action_share_route);

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The title, From and To lines come first, then every step of both legs numbered 1 to 5
        // without restarting, each with its distance in brackets.
        assertEquals("Quiapo Church - Rizal Park\nFrom: Quezon Boulevard, Quiapo\nTo: Roxas Boulevard, Ermita\n"
                + "1. Walk to Quiapo (350 m)\n2. Ride a jeepney to Ermita (2.1 km)\n"
                + "3. Walk to Intramuros (500 m)\n4. Ride a jeepney to Luneta (1.2 km)\n5. Walk to Rizal Park (200 m)\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveStoresRouteThroughProvider() {
        toggleStepList();
        shadowOf(detail).clickMenuItem(R.id.action_save_route);

        assertEquals("Route saved", ShadowToast.getTextOfLatestToast());
        try (Cursor cursor = context.getContentResolver().query(RouteContract.Routes.buildRouteUri("42"),
                new String[]{RouteContract.Routes.ROUTE_TITLE, RouteContract.Routes.ROUTE_JSON}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Quiapo Church - Rizal Park", cursor.getString(0));
            // The stored JSON matches the fixture text exactly, under route id "42" from
            // detailIntent.
            assertEquals(RouteFixture.JSON, cursor.getString(1));
        }
    }

    @Test
    public void chosenLegIsFollowedByMapAndStepList() {
        // Each leg is one item of the action bar's list navigation, so the two-leg fixture offers
        // two items.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, detail.getSupportActionBar().getNavigationMode());
        assertEquals(2, detail.getSupportActionBar().getNavigationItemCount());
        // Position 1 chooses the second leg, after which the map and list show only its steps.
        detail.onNavigationItemSelected(1, 1);

        assertEquals(5, map().getMarkers().size());
        // The centre of the second leg's bounds is (14.58 + 14.59) / 2 = 14.585 and (120.97 +
        // 120.98) / 2 = 120.975.
        assertEquals(new LatLng(14.585, 120.975), map().getCameraPosition().target);
        ListView steps = toggleStepList();
        assertEquals(3, steps.getAdapter().getCount());
        // Position 2 is "Walk to Rizal Park", whose start at 14.5831, 120.9794 becomes the camera
        // target.
        steps.performItemClick(null, 2, 2);
        assertEquals(new LatLng(14.5831, 120.9794), map().getCameraPosition().target);
    }
}
