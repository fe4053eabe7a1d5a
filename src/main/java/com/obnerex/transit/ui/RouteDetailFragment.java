package com.obnerex.transit.ui;

import static com.obnerex.transit.util.LogUtils.LOGV;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerex.transit.R;
import com.obnerex.transit.model.DirectionsParser;
import com.obnerex.transit.model.Route;
import com.obnerex.transit.model.RouteParcel;
import com.obnerex.transit.model.Step;
import com.obnerex.transit.provider.RouteContract;
import com.obnerex.transit.util.LogUtils;

import java.util.List;

import org.json.JSONException;

/**
 * A fragment representing a single Route detail screen.
 */
public class RouteDetailFragment extends Fragment {
    private static final String TAG = LogUtils.makeLogTag(RouteDetailFragment.class);

    private RouteParcel mRouteParcel;
    private Route mRoute;
    private ListView stepListView;
    private int mLegPosition = 0;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onRouteStepSelected(int position);

        /**
         * Callback for when a route has been saved.
         */
        public void onRouteSaved(Uri newRouteUri);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onRouteStepSelected(int position) {
        }

        @Override
        public void onRouteSaved(Uri newRouteUri) {
        }
    };
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RouteDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments carry the extras of the activity's starting intent, including the route
        // parcel. When this yields null, mRouteParcel and mRoute stay unset and no menu is
        // requested.
        Intent routeIntent = BaseActivity.fragmentArgumentsToIntent(getArguments());
        if (routeIntent != null) {
            mRouteParcel = routeIntent.getParcelableExtra("com.obnerex.transit.parcelable.route");
            // Parse the json into a Route.
            try {
                mRoute = DirectionsParser.parseJson(mRouteParcel.json);
            } catch (JSONException e) {
                LOGV(TAG, e.getMessage());
            }

            // Set the title using the route title.
            getActivity().setTitle(mRouteParcel.title);
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_route_detail, container, false);

        TextView textTitleFrom = (TextView) rootView.findViewById(R.id.titleHeaderFrom);
        textTitleFrom.setText(mRouteParcel.from);

        TextView textTitleTo = (TextView) rootView.findViewById(R.id.titleHeaderTo);
        textTitleTo.setText(mRouteParcel.to);

        // Add an empty view for the ListView. The empty TextView is only shown
        // when the list has no items.
        TextView emptyView = new TextView(getActivity(), null, R.attr.emptyText);
        emptyView.setText(R.string.empty_route_detail);
        ((ViewGroup) rootView.findViewById(android.R.id.empty)).addView(emptyView);

        stepListView = (ListView) rootView.findViewById(R.id.stepList);
        stepListView.setEmptyView(rootView.findViewById(android.R.id.empty));
        stepListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The host is notified first, so it can move the map to the step. The immediate
                // pop then removes this fragment from the back stack and uncovers the map.
                mCallbacks.onRouteStepSelected(position);
                getFragmentManager().popBackStackImmediate();
            }
        });

        // Starts on the leg last chosen in the activity's dropdown, leg 0 at first.
        setLegDisplayed(mLegPosition);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails at attach time instead of at the first callback, so a host lacking the
            // interface is caught early.
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.route_detail_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_route) {
            ContentValues values = new ContentValues();
            values.put(RouteContract.Routes.ROUTE_ID, mRouteParcel.routeId);
            values.put(RouteContract.Routes.ROUTE_FROM, mRouteParcel.from);
            values.put(RouteContract.Routes.ROUTE_TO, mRouteParcel.to);
            values.put(RouteContract.Routes.ROUTE_TITLE, mRouteParcel.title);
            values.put(RouteContract.Routes.ROUTE_JSON, mRouteParcel.json);
            mCallbacks.onRouteSaved(getActivity().getContentResolver().insert(RouteContract.Routes.CONTENT_URI, values));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the leg for the list. Once onCreateView has set stepListView, each call installs a new
     * adapter holding the steps of the given leg.
     */
    public void setLegDisplayed(int legPosition) {
        mLegPosition = legPosition;
        if (stepListView != null) {
            stepListView.setAdapter(new StepArrayAdapter(getActivity(), mRoute.getLegs().get(legPosition).getSteps()));
        }
    }

    private class StepArrayAdapter extends ArrayAdapter<Step> {
        private final List<Step> steps;

        public StepArrayAdapter(Context context, List<Step> steps) {
            super(context, R.layout.list_item_route_step, steps);
            this.steps = steps;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StepHolder stepHolder;
            View rowView = convertView;

            // A holder is created only together with a new row. Recycled rows reuse the holder
            // stored in their tag.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_route_step, parent, false);

                // Save references to the views.
                stepHolder = new StepHolder();
                stepHolder.travelModeIcon = (ImageView) rowView.findViewById(R.id.travelModeIcon);
                stepHolder.stepInstruction = (TextView) rowView.findViewById(R.id.stepInstruction);
                stepHolder.stepDistance = (TextView) rowView.findViewById(R.id.stepDistance);
                rowView.setTag(stepHolder);
            }

            // Update details in the view.
            Step currentStep = steps.get(position);
            // Read back from the tag for both new and recycled rows.
            stepHolder = (StepHolder) rowView.getTag();

            if ("walk".equalsIgnoreCase(currentStep.getTravelMode())) {
                stepHolder.travelModeIcon.setImageResource(R.drawable.ic_walk);
            } else if ("jeepney".equalsIgnoreCase(currentStep.getTravelMode())) {
                stepHolder.travelModeIcon.setImageResource(R.drawable.ic_jeep);
            }
            // Step instructions contain HTML markup; fromHtml renders it as styled text.
            stepHolder.stepInstruction.setText(Html.fromHtml(currentStep.getHtmlInstructions()));
            stepHolder.stepDistance.setText(currentStep.getDistance().text);

            return rowView;
        }

    }

    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    private static class StepHolder {
        public TextView stepInstruction;
        public TextView stepDistance;
        public ImageView travelModeIcon;
    }
}
