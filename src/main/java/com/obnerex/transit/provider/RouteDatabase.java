/*
 * Opens the route.db SQLite database and creates a single routes table. Its columns come from
 * RouteContract.RoutesColumns, plus the BaseColumns _ID key. onUpgrade only logs the old and new
 * version numbers and leaves the table as it is.
 */
package com.obnerex.transit.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import static com.obnerex.transit.util.LogUtils.LOGD;
import static com.obnerex.transit.util.LogUtils.makeLogTag;

/**
 * Database helper that stores routes.
 */
public class RouteDatabase extends SQLiteOpenHelper {
    private static final String TAG = makeLogTag(RouteDatabase.class);

    private static final String DATABASE_NAME = "route.db";

    private static final int VER_010_LAUNCH = 100;

    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and calls onUpgrade when
     * this one is higher.
     */
    private static final int DATABASE_VERSION = VER_010_LAUNCH;

    private final Context mContext;

    interface Tables {
        String ROUTES = "routes";
    }

    public RouteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE means an insert whose route_id already exists deletes the old row
        // and inserts the new one, and the new row gets a fresh _ID. Every column is NOT NULL, so
        // an insert missing any route field fails.
        db.execSQL("CREATE TABLE " + Tables.ROUTES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RouteContract.RoutesColumns.ROUTE_ID + " TEXT NOT NULL,"
                + RouteContract.RoutesColumns.ROUTE_FROM + " TEXT NOT NULL,"
                + RouteContract.RoutesColumns.ROUTE_TO + " TEXT NOT NULL,"
                + RouteContract.RoutesColumns.ROUTE_TITLE + " TEXT NOT NULL,"
                + RouteContract.RoutesColumns.ROUTE_JSON + " TEXT NOT NULL,"
                + "UNIQUE (" + RouteContract.RoutesColumns.ROUTE_ID + ") ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOGD(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
    }

}
