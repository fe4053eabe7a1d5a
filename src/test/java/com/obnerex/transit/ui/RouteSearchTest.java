package com.obnerex.transit.ui;

import static com.obnerex.transit.TestSupport.idleUntil;
import static com.obnerex.transit.ui.PlaceSearchTest.pickPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.obnerex.transit.R;
import com.obnerex.transit.TestSupport;
import com.obnerex.transit.model.DirectionsParser;
import com.obnerex.transit.model.Route;
import com.obnerex.transit.model.RouteParcel;
import com.obnerex.transit.provider.RouteContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn(context);
        TestSupport.startServers();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Clearing toasts first means the wait ends only on a toast from this click, not on one left
     * by an earlier search.
     */
    private String toastAfterSearch() {
        ShadowToast.reset();
        home.findViewById(R.id.get_routes_button).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Picks from and then to, searches, waits for the next started activity, and pops it so the
     * caller gets the detail Intent.
     */
    private Intent search(String from, String to) {
        pickPlace(home, R.id.fromInputContainer, from);
        pickPlace(home, R.id.toInputContainer, to);
        home.findViewById(R.id.get_routes_button).performClick();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Each call builds a new detail screen from the Intent and opens the step list before saving,
     * as a user would.
     */
    private static void saveFromRouteScreen(Intent detailIntent) {
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, detailIntent).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_toggle_list);
        ShadowLooper.idleMainLooper();
        shadowOf(detail).clickMenuItem(R.id.action_save_route);
    }

    @Test
    public void findRoutesSendsEventAndOpensDetail() throws Exception {
        Intent detail = search("quiapo", "rizal");

        // The first GAv3 log entry's cd1 parameter holds the from and to addresses joined by ';'.
        assertTrue(ShadowLog.getLogsForTag("GAv3").get(0).msg
                .contains("&cd1=Quezon Boulevard, Quiapo, Manila;Roxas Boulevard, Ermita, Manila"));
        assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        RouteParcel parcel = detail.getParcelableExtra("com.obnerex.transit.parcelable.route");
        assertEquals("Quiapo Church - Rizal Park", parcel.title);
        assertEquals("Quezon Boulevard, Quiapo, Manila", parcel.from);
        assertEquals("Roxas Boulevard, Ermita, Manila", parcel.to);
        Route route = DirectionsParser.parseJson(parcel.json);
        assertEquals(3, route.getLegs().get(0).getSteps().size());
        assertEquals("jeepney", route.getLegs().get(0).getSteps().get(1).getTravelMode());
    }

    @Test
    public void swapExchangesEndsAndTheirTexts() {
        pickPlace(home, R.id.fromInputContainer, "quiapo");

        home.findViewById(R.id.swapLocationButton).performClick();

        assertEquals("", text(R.id.fromText));
        assertEquals("Quiapo Church", text(R.id.toText));
        // After the swap the "from" end is empty, so the search fails input checks.
        assertEquals("Missing or invalid input.", toastAfterSearch());
    }

    @Test
    public void searchFailuresShowTheirToasts() throws Exception {
        assertEquals("Missing or invalid input.", toastAfterSearch());

        pickPlace(home, R.id.fromInputContainer, "intramuros");
        pickPlace(home, R.id.toInputContainer, "intramuros");
        // The same place at both ends gives no routes and the zero-result toast.
        assertEquals("Your search returned zero result", toastAfterSearch());

        // withTransitServerDown restarts the server on the same port afterwards, even if the check
        // fails.
        TestSupport.withTransitServerDown(() ->
                assertEquals("Something went wrong. Please try again.", toastAfterSearch()));
    }

    @Test
    public void searchedRoutesAreSavedUnderTheirOwnIds() {
        Intent first = search("quiapo", "rizal");
        Intent second = search("divisoria", "araneta");

        saveFromRouteScreen(first);
        saveFromRouteScreen(second);
        // Saving the first route again must replace its row, so the count stays 2.
        saveFromRouteScreen(first);

        try (Cursor cursor = context.getContentResolver().query(RouteContract.Routes.CONTENT_URI,
                new String[]{RouteContract.Routes.ROUTE_TITLE}, null, null, RouteContract.Routes.ROUTE_TITLE)) {
            assertEquals(2, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("Divisoria Market - Araneta Center", cursor.getString(0));
        }
    }
}
