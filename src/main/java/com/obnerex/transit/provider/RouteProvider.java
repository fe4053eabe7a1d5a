package com.obnerex.transit.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Serves the saved routes of {@link RouteDatabase} under {@link RouteContract#CONTENT_AUTHORITY}.
 */
public class RouteProvider extends ContentProvider {
    /**
     * Match codes returned by sUriMatcher; unmatched URIs give NO_MATCH and fall to the default
     * branches.
     */
    private static final int ROUTES = 100;
    private static final int ROUTES_ID = 101;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(RouteContract.CONTENT_AUTHORITY, "routes", ROUTES);
        // "*" matches exactly one path segment, so a URI of the form routes/<id> matches this
        // entry and deeper paths match nothing.
        sUriMatcher.addURI(RouteContract.CONTENT_AUTHORITY, "routes/*", ROUTES_ID);
    }

    private RouteDatabase mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new RouteDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case ROUTES:
                return RouteContract.Routes.CONTENT_TYPE;
            case ROUTES_ID:
                return RouteContract.Routes.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (sUriMatcher.match(uri)) {
            case ROUTES:
                break;
            case ROUTES_ID:
                // The caller's selection is ANDed with ROUTE_ID=?, and the id from the URI is
                // appended as the last argument, so the caller's own placeholders keep their
                // positions. For example, "title=?" with ["Home"] becomes "(title=?) AND
                // (ROUTE_ID=?)" with ["Home", id].
                selection = DatabaseUtils.concatenateWhere(selection, RouteContract.Routes.ROUTE_ID + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[]{RouteContract.Routes.getRouteId(uri)});
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Cursor cursor = mOpenHelper.getReadableDatabase().query(RouteDatabase.Tables.ROUTES, projection,
                selection, selectionArgs, null, null, sortOrder);
        // The collection URI is used even for single-route queries, so a change to any route
        // refreshes these cursors.
        cursor.setNotificationUri(getContext().getContentResolver(), RouteContract.Routes.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sUriMatcher.match(uri) != ROUTES) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure; the provider then returns null and sends no
        // notification.
        if (mOpenHelper.getWritableDatabase().insert(RouteDatabase.Tables.ROUTES, null, values) < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(RouteContract.Routes.CONTENT_URI, null);
        // The returned URI is built from the ROUTE_ID value the caller supplied, not from the
        // SQLite row id.
        return RouteContract.Routes.buildRouteUri(values.getAsString(RouteContract.Routes.ROUTE_ID));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (sUriMatcher.match(uri) != ROUTES) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // A null selection deletes every row, and the notification is sent even when nothing was
        // deleted.
        int count = mOpenHelper.getWritableDatabase().delete(RouteDatabase.Tables.ROUTES, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(RouteContract.Routes.CONTENT_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every call throws, whatever the URI.
        throw new UnsupportedOperationException("Routes are replaced by inserting them again");
    }
}
