/*
 * Checks the saved-routes list on HomeActivity. Before each test, three routes are inserted
 * through the provider, the activity is built, and showList waits until the list adapter holds
 * three rows. The tests cover row text, a tap opening the detail screen, the multi-select action
 * mode with its title and share item, removing the selected rows, a routes fragment keeping its
 * URI across pause and resume, selection surviving recreation, and sharing. longPress reads the
 * action mode from the AppCompat delegate's mActionMode field by reflection.
 */
package com.obnerex.transit.ui;

import static com.obnerex.transit.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SavedRoutesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private ListView list;

    static void save(Context context, String routeId, String title) {
        save(context, routeId, title, RouteFixture.JSON);
    }

    /**
     * The from and to values come from the fixture parcel, so only the id, title and JSON differ
     * between rows.
     */
    static void save(Context context, String routeId, String title, String json) {
        RouteParcel parcel = RouteFixture.parcel(routeId);
        ContentValues values = new ContentValues();
        values.put(RouteContract.Routes.ROUTE_ID, routeId);
        values.put(RouteContract.Routes.ROUTE_FROM, parcel.from);
        values.put(RouteContract.Routes.ROUTE_TO, parcel.to);
        values.put(RouteContract.Routes.ROUTE_TITLE, title);
        values.put(RouteContract.Routes.ROUTE_JSON, json);
        context.getContentResolver().insert(RouteContract.Routes.CONTENT_URI, values);
    }

    @Before
    public void setUp() {
        TestSupport.signIn(context);
        save(context, "1", "Quiapo Church - Rizal Park");
        save(context, "2", "Intramuros - SM Mall of Asia");
        save(context, "3", "Divisoria Market - Araneta Center");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        showList();
    }

    /**
     * Must run again after recreate, because controller.get then returns the new activity and its
     * new list view.
     */
    private void showList() {
        home = controller.get();
        list = (ListView) home.findViewById(android.R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void tap(int position) {
        // The adapter's item id is passed as a real click would pass it.
        list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
    }

    private ActionMode longPress(int position) {
        // The long-click listener is called directly, and the action mode it starts is read back
        // from the delegate.
        list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, list.getAdapter().getItemId(position));
        return ReflectionHelpers.getField(home.getDelegate(), "mActionMode");
    }

    @Test
    public void savedRoutesAreListedAndTapOpensDetail() {
        assertEquals("Quiapo Church - Rizal Park", ((TextView) row(0).findViewById(R.id.route_title)).getText().toString());
        assertEquals("Quezon Boulevard, Quiapo - Roxas Boulevard, Ermita",
                ((TextView) row(0).findViewById(R.id.route_subtitle)).getText().toString());

        tap(1);

        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        RouteParcel parcel = detail.getParcelableExtra("com.obnerex.transit.parcelable.route");
        assertEquals("2", parcel.routeId);
        assertEquals("Intramuros - SM Mall of Asia", parcel.title);
    }

    @Test
    public void selectedRoutesAreRemoved() {
        ActionMode mode = longPress(0);
        assertEquals("1 route selected", mode.getTitle().toString());
        assertTrue(mode.getMenu().findItem(R.id.action_share).isVisible());
        // While the action mode is on, a tap adds the row to the selection instead of opening it,
        // so no activity starts.
        tap(1);
        assertEquals("2 routes selected", mode.getTitle().toString());
        // Share shows only while exactly one route is selected.
        assertFalse(mode.getMenu().findItem(R.id.action_share).isVisible());
        assertNull(shadowOf(home).getNextStartedActivity());

        mode.getMenu().performIdentifierAction(R.id.action_remove, 0);
        // The list shrinks only after the loader reloads, so the test waits for it.
        idleUntil(() -> list.getAdapter().getCount() == 1);

        try (Cursor cursor = context.getContentResolver().query(RouteContract.Routes.CONTENT_URI,
                new String[]{RouteContract.Routes.ROUTE_ID}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // Routes "1" and "2" were selected, so only "3" is left.
            assertEquals("3", cursor.getString(0));
            assertEquals(1, cursor.getCount());
        }
        assertEquals(0, list.getCheckedItemCount());
        // After removal the action mode is over, and a tap opens the detail screen again.
        tap(0);
        assertEquals(RouteDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshKeepsTheRoutesUriOfTheArguments() {
        RoutesFragment one = new RoutesFragment();
        Uri uri = RouteContract.Routes.buildRouteUri("2");
        // The fragment's arguments carry the single-route URI from a VIEW Intent, so its list
        // should hold one row.
        one.setArguments(BaseActivity.intentToFragmentArguments(new Intent(Intent.ACTION_VIEW, uri)));
        home.getSupportFragmentManager().beginTransaction().add(one, "one_route").commit();
        idleUntil(() -> one.getListAdapter() != null && one.getListAdapter().getCount() == 1);

        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        // After pause and resume, loader 1 still queries the single-route URI and not the full
        // list URI.
        assertEquals(uri, ((CursorLoader) one.getLoaderManager().<Cursor>getLoader(1)).getUri());
    }

    @Test
    public void selectionSurvivesRecreation() {
        // Row 1 is selected before recreation so the check can tell it apart from the default
        // position 0.
        longPress(1);

        controller.recreate();
        showList();

        ActionMode mode = ReflectionHelpers.getField(home.getDelegate(), "mActionMode");
        // The restored mode shows the same count, and row 1 is still checked.
        assertEquals("1 route selected", mode.getTitle().toString());
        assertTrue(list.isItemChecked(1));
    }

    @Test
    public void unreadableRouteIsNotShared() {
        // A fourth row with unreadable JSON appears last, at position 3, in insertion order.
        save(context, "4", "Quiapo - Ermita", "{");
        idleUntil(() -> list.getAdapter().getCount() == 4);

        longPress(3).getMenu().performIdentifierAction(R.id.action_share, 0);

        // No chooser is started for a route whose JSON cannot be parsed.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void selectedRouteIsShared() {
        longPress(0).getMenu().performIdentifierAction(R.id.action_share, 0);

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing from the list sends only the numbered steps, without the title, From and To
        // lines that the detail screen adds.
        assertEquals("1. Walk to Quiapo (350 m)\n2. Ride a jeepney to Ermita (2.1 km)\n"
                        + "3. Walk to Intramuros (500 m)\n4. Ride a jeepney to Luneta (1.2 km)\n5. Walk to Rizal Park (200 m)\n",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
