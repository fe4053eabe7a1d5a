/*
 * Tests the route content provider through a ContentResolver. An insert returns the per-route URI,
 * and a second insert with the same route id replaces the row instead of adding one. The list URI
 * and the item URI each resolve to their own MIME type. A delete by selection removes one row, and
 * an insert with no values returns null.
 */
package com.obnerex.transit.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Only the route id and title vary; from, to and the "{}" JSON are fixed.
     */
    private Uri insert(String routeId, String title) {
        ContentValues values = new ContentValues();
        values.put(RouteContract.Routes.ROUTE_ID, routeId);
        values.put(RouteContract.Routes.ROUTE_FROM, "from");
        values.put(RouteContract.Routes.ROUTE_TO, "to");
        values.put(RouteContract.Routes.ROUTE_TITLE, title);
        values.put(RouteContract.Routes.ROUTE_JSON, "{}");
        return resolver.insert(RouteContract.Routes.CONTENT_URI, values);
    }

    /**
     * Joins the title column in cursor order, with ';' after each value, so rows "a" and "b" give
     * "a;b;" and no rows give "".
     */
    private String titles(Uri uri) {
        StringBuilder titles = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, new String[]{RouteContract.Routes.ROUTE_TITLE}, null, null, null)) {
            while (cursor.moveToNext()) {
                titles.append(cursor.getString(0)).append(';');
            }
        }
        return titles.toString();
    }

    @Test
    public void providerRules() {
        assertEquals(RouteContract.Routes.buildRouteUri("7"), insert("7", "first"));
        insert("8", "other");
        // Reusing id "7" must leave two rows in total, and the old "first" title must be gone.
        insert("7", "replaced");
        assertEquals("other;replaced;", titles(RouteContract.Routes.CONTENT_URI));
        assertEquals("replaced;", titles(RouteContract.Routes.buildRouteUri("7")));
        assertEquals(RouteContract.Routes.CONTENT_ITEM_TYPE, resolver.getType(RouteContract.Routes.buildRouteUri("7")));
        assertEquals(RouteContract.Routes.CONTENT_TYPE, resolver.getType(RouteContract.Routes.CONTENT_URI));

        // The selection names the route_id column directly and returns the count deleted, here the
        // single row for "8".
        assertEquals(1, resolver.delete(RouteContract.Routes.CONTENT_URI, "route_id=?", new String[]{"8"}));
        assertEquals("replaced;", titles(RouteContract.Routes.CONTENT_URI));

        // ContentValues with no columns are refused, and the insert yields null instead of a URI.
        assertNull(resolver.insert(RouteContract.Routes.CONTENT_URI, new ContentValues()));
    }
}
