/*
 * Lists saved routes from a content provider and lets the user open one or select several to
 * remove or share. A CursorLoader, identified by the RoutesQuery token, feeds a CursorAdapter that
 * binds each row's title and "from - to" text; clicking a row packs its columns into a RouteParcel
 * and passes it to the attached activity through Callbacks, highlighting the row when the activity
 * returns true. The list is reloaded by restarting the loader from the arguments, by a content
 * observer registered on attach that forces a reload when route data changes, and by a runnable
 * that restarts the loader each quarter hour while the fragment is resumed. Multi-selection runs
 * through a contextual action bar controller whose state is saved when the menu is hidden and
 * restored when it is shown again.
 */
package com.obnerex.transit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerex.transit.R;
import com.obnerex.transit.model.DirectionsParser;
import com.obnerex.transit.model.Route;
import com.obnerex.transit.model.RouteParcel;
import com.obnerex.transit.provider.RouteContract;
import com.obnerex.transit.ui.helper.MultiSelectionUtil;
import com.obnerex.transit.util.LogUtils;
import com.obnerex.transit.util.RoutesHelper;
import com.obnerex.transit.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RoutesFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> , MultiSelectionUtil.MultiChoiceModeListener {

    private static final String TAG = LogUtils.makeLogTag(RoutesFragment.class);

    /**
     * Route id of the highlighted row; kept across recreation through STATE_SELECTED_ID and
     * compared against each row in bindView.
     */
    private String mSelectedRouteId;
    private CursorAdapter mAdapter;

    /**
     * Runs mRefreshRoutesRunnable; onResume starts the cycle and onPause removes its pending post.
     */
    private Handler mHandler = new Handler();

    /**
     * Loader id set in reloadFromArguments; the observer and the refresh runnable look up or
     * restart the loader by this id.
     */
    private int mRouteQueryToken;

    /**
     * Holds either the dummy or the attached activity, so it is never null when a click arrives.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    private static final String STATE_SELECTED_ID = "selectedId";

    /**
     * Selection state stashed by setMenuVisibility(false), used on the next view creation or when
     * the menu becomes visible again.
     */
    private Bundle mViewDestroyedInstanceState;

    private MultiSelectionUtil.Controller mMultiSelectionController;

    /**
     * Action-mode menu items captured in onCreateActionMode and shown or hidden in
     * onItemCheckedStateChanged.
     */
    private MenuItem mRemoveMenuItem;
    private MenuItem mShareMenuItem;

    /**
     * A callback interface that all activities containing this fragment must implement. This
     * mechanism allows activities to be notified of item selections.
     */
    public interface Callbacks {
        /**
         * Callback for when a route has been selected.
         */
        boolean onRouteItemSelected(RouteParcel route);
    }

    /**
     * Default callbacks used while the fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public boolean onRouteItemSelected(RouteParcel route) {
            // Returning true means a click while detached still records the clicked id as
            // selected.
            return true;
        }
    };

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the previously serialized selected route id.
        if (savedInstanceState != null) {
            mSelectedRouteId = savedInstanceState.getString(STATE_SELECTED_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each activity creation builds a fresh adapter and restarts the loader with the fragment
        // arguments.
        reloadFromArguments(getArguments());
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_list_with_card_style, container, false);

        // The empty-state text goes into the android.R.id.empty container, which ListFragment
        // shows while the adapter has no rows.
        final TextView emptyMessage = new TextView(getActivity(), null, R.attr.emptyText);
        emptyMessage.setText(R.string.empty_routes);
        ((ViewGroup) rootView.findViewById(android.R.id.empty)).addView(emptyMessage);

        // Multi select with CAB
        mMultiSelectionController = MultiSelectionUtil.attachMultiSelectionController(
                (ListView) rootView.findViewById(android.R.id.list), (ActionBarActivity) getActivity(), this);

        // A system-saved bundle takes priority; only without one, and only while the menu is
        // visible, is the bundle stashed by setMenuVisibility used instead.
        Bundle state = savedInstanceState;
        if (savedInstanceState == null && isMenuVisible()) {
            state = mViewDestroyedInstanceState;
        }
        mMultiSelectionController.tryRestoreInstanceState(state);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMultiSelectionController != null) {
            // The action mode is finished and the controller dropped so setMenuVisibility and
            // onSaveInstanceState skip it while there is no view.
            mMultiSelectionController.finish();
        }
        mMultiSelectionController = null;
    }

    /**
     * Clears the old adapter before a fresh one without a cursor is set; restartLoader drops any
     * earlier load for the token and starts a new one with these arguments, whose cursor arrives
     * in onLoadFinished.
     */
    void reloadFromArguments(Bundle arguments) {
        // Teardown from previous arguments
        setListAdapter(null);

        // Load new arguments
        mAdapter = new RoutesAdapter(getActivity());

        mRouteQueryToken = RoutesQuery._TOKEN;
        setListAdapter(mAdapter);
        getLoaderManager().restartLoader(mRouteQueryToken, arguments, this);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(Color.WHITE);

        final ListView listView = getListView();

        // With a transparent selector the list draws no pressed highlight; the selected row is
        // marked by setActivatedCompat in bindView instead.
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(Color.WHITE);
    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing at attach time makes a missing Callbacks implementation show up before any
            // click.
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
        // Registered with notifyForDescendants true, so changes on any URI under the routes
        // content URI also trigger it; onDetach unregisters it.
        activity.getContentResolver().registerContentObserver(
                RouteContract.Routes.CONTENT_URI, true, mObserver);
    }

    /** {@inheritDoc} */
    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;

        // Unregister mObserver
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        // post runs the first refresh on the next message loop pass; the runnable then reschedules
        // itself.
        mHandler.post(mRefreshRoutesRunnable);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending quarter-hour post, so no refresh runs while paused.
        mHandler.removeCallbacks(mRefreshRoutesRunnable);
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null id is not stored, so a restore reads back null.
        if (mSelectedRouteId != null) {
            outState.putString(STATE_SELECTED_ID, mSelectedRouteId);
        }

        if (mMultiSelectionController != null) {
            mMultiSelectionController.saveInstanceState(outState);
        }
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (mMultiSelectionController != null) {
            if (!menuVisible) {
                final Bundle savedInstanceState = new Bundle();
                // The action mode is finished only when the controller reports it had state to
                // save; that bundle is then kept for the next show.
                if (mMultiSelectionController.saveInstanceState(savedInstanceState)) {
                    mViewDestroyedInstanceState = savedInstanceState;
                    mMultiSelectionController.finish();
                }
            } else if (mViewDestroyedInstanceState != null) {
                // The stashed state is restored once and cleared, so a later show does not restore
                // it again.
                mMultiSelectionController.tryRestoreInstanceState(mViewDestroyedInstanceState);
                mViewDestroyedInstanceState = null;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Notify the callbacks of the selected route
        final Cursor cursor = (Cursor) mAdapter.getItem(position);
        // Column reads rely on the RoutesQuery index constants matching the PROJECTION order.
        final String routeId = cursor.getString(RoutesQuery.ROUTE_ID);
        final String from = cursor.getString(RoutesQuery.FROM);
        final String to = cursor.getString(RoutesQuery.TO);
        final String title = cursor.getString(RoutesQuery.TITLE);
        final String json = cursor.getString(RoutesQuery.JSON);

        // Only when the activity returns true is the id stored; notifyDataSetChanged rebinds every
        // row so bindView re-evaluates which row is activated.
        if (mCallbacks.onRouteItemSelected(RouteParcel.create(routeId, from, to, title, json))) {
            // Highlight the selected route
            mSelectedRouteId = routeId;
            mAdapter.notifyDataSetChanged();
        }
    }

    /** {@inheritDoc} */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // When the arguments carry no data URI, the whole routes table is queried.
        final Intent intent = BaseActivity.fragmentArgumentsToIntent(args);
        Uri routesUri = intent.getData();

        if (routesUri == null) {
            routesUri = RouteContract.Routes.CONTENT_URI;
        }

        Loader<Cursor> loader = null;

        // Any id other than RoutesQuery._TOKEN gets a null loader.
        if (id == RoutesQuery._TOKEN) {
            // Null selection, selection arguments and sort order request every row in the
            // provider's default order.
            loader = new CursorLoader(getActivity(), routesUri, RoutesQuery.PROJECTION, null, null, null);
        }

        return loader;
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive after the fragment has left its activity are ignored.
        if (getActivity() == null) {
            return;
        }

        final int token = loader.getId();
        if (token == RoutesQuery._TOKEN) {
            // changeCursor swaps in the new cursor and closes the previous one.
            mAdapter.changeCursor(data);
            final Bundle extras = getArguments();

            // Only argument URIs containing "routes" produce this debug line; the title falls back
            // to the activity title when no EXTRA_TITLE is given.
            if (extras != null && extras.containsKey("_uri")) {
                String uri = extras.get("_uri").toString();
                if (uri != null && uri.contains("routes")) {
                    String title = extras.getString(Intent.EXTRA_TITLE);
                    if (title == null) {
                        title = (String) getActivity().getTitle();
                    }
                    LogUtils.LOGD("Tracker", "Route Block: " + title);
                }
            }
        } else {
            LogUtils.LOGD(TAG, "Query complete, Not Actionable: " + token);
            // A cursor from any other loader is closed here because no adapter takes ownership of
            // it.
            data.close();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private interface RoutesQuery {
        /**
         * Loader id shared by onCreateLoader, onLoadFinished and the action handlers.
         */
        int _TOKEN = 0x1;

        String[] PROJECTION = {
                RouteContract.Routes._ID,
                RouteContract.Routes.ROUTE_ID,
                RouteContract.Routes.ROUTE_FROM,
                RouteContract.Routes.ROUTE_TO,
                RouteContract.Routes.ROUTE_TITLE,
                RouteContract.Routes.ROUTE_JSON
        };

        /**
         * Each index is the position of its column in PROJECTION; reordering PROJECTION requires
         * updating these.
         */
        int _ID = 0;
        int ROUTE_ID = 1;
        int FROM = 2;
        int TO = 3;
        int TITLE = 4;
        int JSON = 5;
    }

    private class RoutesAdapter extends CursorAdapter {

        public RoutesAdapter(Context context) {
            // Starts with no cursor and flags 0, so it does no automatic requery; rows appear once
            // onLoadFinished calls changeCursor.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without attaching to the parent; bindView fills the row.
            return getActivity().getLayoutInflater().inflate(R.layout.list_item_route, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // Single route
            final String routeId = cursor.getString(RoutesQuery.ROUTE_ID);

            // Rows whose route id is null are not bound.
            if (routeId != null) {
                // Active route
                UIUtils.setActivatedCompat(view, routeId.equals(mSelectedRouteId));

                // Route title
                final TextView titleView = (TextView) view.findViewById(R.id.route_title);
                final String title = cursor.getString(RoutesQuery.TITLE);
                titleView.setText(title);

                // Route location
                final TextView subtitleView = (TextView) view.findViewById(R.id.route_subtitle);
                // Joins the two endpoints, e.g. from "A" and to "B" give "A - B".
                final String subtitle = cursor.getString(RoutesQuery.FROM) + " - " +
                        cursor.getString(RoutesQuery.TO);
                subtitleView.setText(subtitle);
            }
        }
    }

    /**
     * When route data changes: force the current loader to reload
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Guards the getLoaderManager call, which needs the fragment to be added to an
            // activity.
            if (!isAdded()) {
                return;
            }
            final Loader<Cursor> loader = getLoaderManager().getLoader(mRouteQueryToken);
            if (loader != null) {
                // forceLoad reruns the existing loader with its current arguments instead of
                // restarting it.
                loader.forceLoad();
            }
        }
    };

    private final Runnable mRefreshRoutesRunnable = new Runnable() {
        @Override
        public void run() {
            // Before reloadFromArguments has run, the adapter is null and the restart is skipped,
            // but the runnable still reschedules itself.
            if (mAdapter != null) {
                // Refresh routes list
                getLoaderManager().restartLoader(mRouteQueryToken, getArguments(), RoutesFragment.this);
            }

            // Check again on the next quarter hour, plus five seconds.
            long nextQuarterHour = (SystemClock.uptimeMillis() / 900000 + 1) * 900000 + 5000;
            // postAtTime takes a SystemClock.uptimeMillis time, the same clock used above; e.g. an
            // uptime of 1,000,000 ms gives (1 + 1) * 900,000 + 5,000 = 1,805,000.
            mHandler.postAtTime(mRefreshRoutesRunnable, nextQuarterHour);
        }
    };

    /**
     * Returns checked positions in ascending order; entries stored with a false value are
     * unchecked rows and are skipped.
     */
    private List<Integer> getCheckedRoutePositions() {
        final List<Integer> checkedItems = new ArrayList<Integer>();
        final ListView listView = getListView();
        if (listView != null) {
            final SparseBooleanArray checkedPositionsBool = listView.getCheckedItemPositions();
            for (int i = 0; i < checkedPositionsBool.size(); i++) {
                if (checkedPositionsBool.valueAt(i)) {
                    checkedItems.add(checkedPositionsBool.keyAt(i));
                }
            }
        }
        return checkedItems;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // The checked positions are read first, so they are in hand before the action mode is
        // finished.
        final List<Integer> selectedItems = getCheckedRoutePositions();
        actionMode.finish();
        switch (menuItem.getItemId()) {
            case R.id.action_remove: {
                // Every selected item is removed
                for (int selectedPosition : selectedItems) {
                    // getItem moves the adapter's cursor to that row, so the following reads come
                    // from the selected route.
                    final Cursor cursor = (Cursor) mAdapter.getItem(selectedPosition);

                    // Remove route from database
                    final String routeId = cursor.getString(RoutesQuery.ROUTE_ID);
                    // Deletes by route id with a bound argument, removing every row that shares
                    // that id.
                    getActivity().getContentResolver().delete(RouteContract.Routes.CONTENT_URI,
                            RouteContract.Routes.ROUTE_ID + "=?", new String[]{routeId});

                    // Debug message
                    final String title = cursor.getString(RoutesQuery.TITLE);
                    LogUtils.LOGV(TAG, "Removed: " + title);
                }

                // Refresh the route list
                getLoaderManager().restartLoader(RoutesQuery._TOKEN, getArguments(), this);
                return true;
            }
            case R.id.action_share: {
                // Get selected item
                int selectedPosition = selectedItems.get(0);
                final Cursor cursor = (Cursor) mAdapter.getItem(selectedPosition);

                // Share selected route
                Route route = null;
                try {
                    // The stored JSON is parsed into a route, whose toString text is what gets
                    // shared under the route's title.
                    route = DirectionsParser.parseJson(cursor.getString(RoutesQuery.JSON));
                } catch (JSONException e) {
                    LogUtils.LOGV(TAG, e.getMessage());
                    // A route that can't be read is not shared.
                    return true;
                }
                new RoutesHelper(getActivity()).shareRoute(getActivity(), cursor.getString(RoutesQuery.TITLE), route.toString());
                return true;
            }
        }
        LogUtils.LOGW(TAG, "CAB unknown selection=" + menuItem.getItemId());
        // Returns false for any menu item other than remove or share.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.routes_context, menu);
        // The item references are kept so their visibility can change as rows are checked.
        mRemoveMenuItem = menu.findItem(R.id.action_remove);
        mShareMenuItem = menu.findItem(R.id.action_share);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // No implementation needed
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id,
                                          final boolean checked) {
        // Show & update selected route count in the CAB title
        final List<Integer> checkedItems = getCheckedRoutePositions();
        final int checkedCount = checkedItems.size();
        // The count is passed both as the plural quantity and as the format argument, so the title
        // reads the number of checked rows.
        mode.setTitle(getResources().getQuantityString(
                R.plurals.title_selected_routes, checkedCount, checkedCount));

        // Show SHARE menu option only when a single route is selected
        if (checkedCount == 1 ) {
            mRemoveMenuItem.setVisible(true);
            mShareMenuItem.setVisible(true);
        } else {
            mRemoveMenuItem.setVisible(true);
            mShareMenuItem.setVisible(false);
        }
    }
}
