/*
 * Defines the content authority, route URIs, MIME types and column names for route records.
 * Callers build and parse route URIs here, and RouteDatabase uses the same names for its columns.
 * A single-route URI is the base URI, then "routes", then the route id.
 */
package com.obnerex.transit.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class RouteContract {
    public static final String CONTENT_AUTHORITY = "com.obnerex.transit";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private static final String PATH_ROUTES = "routes";

    interface RoutesColumns {
        String ROUTE_ID = "route_id";
        String ROUTE_FROM = "route_from";
        String ROUTE_TO = "route_to";
        String ROUTE_TITLE = "route_title";
        String ROUTE_JSON = "route_json";
    }

    public static class Routes implements RoutesColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ROUTES).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.transit.route";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.transit.route";

        public static Uri buildRouteUri(String routeId) {
            return CONTENT_URI.buildUpon().appendPath(routeId).build();
        }

        public static String getRouteId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}
