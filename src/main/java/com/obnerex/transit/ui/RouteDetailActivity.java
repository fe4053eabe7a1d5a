/*
 * Shows one parsed route: a map fragment fills the screen, and a step-list fragment can be toggled
 * over it. The route JSON comes from the launching intent and is parsed once here to build the
 * action-bar dropdown, which has one entry per leg. Both fragments receive the same intent as
 * arguments. Choosing a dropdown entry switches both fragments to that leg. Picking a step in the
 * list pans the map to it through `onRouteStepSelected`. The activity also shares the route as
 * text and reports save results from the list fragment.
 */
package com.obnerex.transit.ui;

import static com.obnerex.transit.util.LogUtils.LOGD;
import static com.obnerex.transit.util.LogUtils.LOGV;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.obnerex.transit.R;
import com.obnerex.transit.model.DirectionsParser;
import com.obnerex.transit.model.Route;
import com.obnerex.transit.model.RouteParcel;
import com.obnerex.transit.util.LogUtils;

import org.json.JSONException;

public class RouteDetailActivity extends BaseActivity implements ActionBar.OnNavigationListener, RouteDetailFragment.Callbacks {
    private static final String TAG = LogUtils.makeLogTag(RouteDetailActivity.class);

    private RouteMapFragment mRouteMapFragment;
    private RouteDetailFragment mRouteDetailFragment;

    private RouteParcel mRouteParcel;
    private Route mRoute;

    private SpinnerAdapter mSpinnerAdapter;
    private int mSelectedNavigationIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);

        Intent routeIntent = getIntent();
        // The fragments read the same extra key from their arguments, so the key must stay in sync
        // with `RouteDetailFragment`.
        mRouteParcel = routeIntent.getParcelableExtra("com.obnerex.transit.parcelable.route");
        // Parse the json into a Route.
        try {
            // On failure the activity finishes early, so the code below can assume `mRoute` is
            // set.
            mRoute = DirectionsParser.parseJson(mRouteParcel.json);
        } catch (JSONException e) {
            LOGV(TAG, e.getMessage());
            // Without a route there is nothing to show.
            finish();
            return;
        }

        // Setup the spinner.
        int legCount = mRoute.getLegs().size();
        // Label i names leg i, so a dropdown position is the leg index passed to
        // `setLegDisplayed`.
        String[] spinnerLabels = new String[legCount];
        for (int i = 0; i < legCount; i++) {
            // Only "few_rides" is translated; any other criteria string is shown exactly as
            // stored.
            if ("few_rides".equals(mRoute.getLegs().get(i).getCriteria())) {
                spinnerLabels[i] = "Fewer Rides";
            } else {
                spinnerLabels[i] = mRoute.getLegs().get(i).getCriteria();
            }
        }

        final ActionBar actionBar = getSupportActionBar();

        // The action bar's themed context makes the dropdown rows match the action bar's style.
        mSpinnerAdapter = new ArrayAdapter<String>(
                actionBar.getThemedContext(),
                android.R.layout.simple_spinner_dropdown_item,
                spinnerLabels);

        // The detail fragment is not added here; it is added on demand under the tag
        // "route_detail". After recreation it is found by that tag, and built if it is not added.
        mRouteDetailFragment = (RouteDetailFragment) getSupportFragmentManager().findFragmentByTag("route_detail");
        if (mRouteDetailFragment == null) {
            mRouteDetailFragment = new RouteDetailFragment();
            // The fragment parses the route again from these arguments when it is created.
            mRouteDetailFragment.setArguments(intentToFragmentArguments(getIntent()));
        }

        // The map fragment is built only on first creation. After recreation the fragment manager
        // restores it and it is found by tag.
        if (savedInstanceState == null) {
            mRouteMapFragment = new RouteMapFragment();
            mRouteMapFragment.setArguments(intentToFragmentArguments(getIntent()));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, mRouteMapFragment, "route_map")
                    .commit();
        } else {
            mRouteMapFragment = (RouteMapFragment) getSupportFragmentManager().findFragmentByTag("route_map");
        }

        setUpUiElements();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.route_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_toggle_list:
                // The fragment is only added by the branch below, and always with
                // `addToBackStack`, so popping the back stack removes it again.
                if (mRouteDetailFragment.isAdded()) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.root_container, mRouteDetailFragment, "route_detail")
                            .addToBackStack(null)
                            .commit();
                }
                break;
            case R.id.action_share_route:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Concatenating with "" turns the result into a String, even a null one.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "" + Route.toSMSString(mRouteParcel, mRoute));
                startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.action_share)));
                break;
            default:
                handled = super.onOptionsItemSelected(item);

        }

        return handled;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // When the given dropdown item is selected, show its contents in the
        // container view.
        if (itemPosition != mSelectedNavigationIndex) {
            LOGD(TAG, "Selected Leg position: " + itemPosition);
            mRouteMapFragment.setLegDisplayed(itemPosition);
            // This works even when the list is not shown: the fragment stores the leg and applies
            // it when its view is next built.
            mRouteDetailFragment.setLegDisplayed(itemPosition);
            mSelectedNavigationIndex = itemPosition;
        }

        return true;
    }

    private void setUpUiElements() {
        final ActionBar actionBar = getSupportActionBar();
        // Must run after `mSpinnerAdapter` is built in `onCreate`, since the adapter is handed to
        // the action bar here.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(mSpinnerAdapter, this);
    }

    @Override
    public void onRouteStepSelected(int position) {
        // The position is an index into the steps of the leg currently shown in the list.
        mRouteMapFragment.animateToStep(position);
    }

    @Override
    public void onRouteSaved(Uri newRouteUri) {
        // The URI comes from the content resolver's insert; null is treated as a failed save.
        if (newRouteUri != null) {
            Toast.makeText(this, "Route saved", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Error saving route", Toast.LENGTH_SHORT).show();
        }
    }
}
