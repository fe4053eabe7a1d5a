/*
 * Lets the user choose an origin and a destination by opening PlaceSearchActivity for a result. It
 * shows each chosen place's "name" and passes both location bundles to the host activity's
 * onSearch when the routes button is pressed. The two bundles are the shared state:
 * onActivityResult fills them by request code, swapLocation exchanges them, onSaveInstanceState
 * stores them, and onActivityCreated restores them and their labels after recreation. onAttach
 * must run before any click, because the routes button calls through the callback captured there.
 * A search is sent only when both bundles are set; otherwise a toast asks for input.
 */
package com.obnerex.transit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.obnerex.transit.R;
import com.obnerex.transit.Transit;
import com.obnerex.transit.util.LogUtils;

/**
 * Handles search for routes
 * An activity using this fragment must implement the
 * {@link com.obnerex.transit.ui.SearchFragment.Callbacks} interface
 */
public class SearchFragment extends Fragment implements View.OnClickListener {
    public static final String TAG_INPUT_FROM = "FROM";
    public static final String TAG_INPUT_TO = "TO";

    /**
     * The two request codes tell onActivityResult which field a returned place belongs to, so they
     * must differ from each other.
     */
    private static final int ORIGIN_LOCATION_REQUEST_CODE = 1;
    private static final int DESTINATION_LOCATION_REQUEST_CODE = 2;

    private static final String TAG = LogUtils.makeLogTag(SearchFragment.class);
    public static final int REQUEST_CODE_LOCATION_DIALOG = 1;

    /**
     * Stays null until a place is picked, restored from saved state or set through
     * setStartLocation; a null value on either side blocks the search.
     */
    private Bundle startLocationBundle = null;
    private Bundle endLocationBundle = null;

    private ViewGroup fromInputContainer;
    private ViewGroup toInputContainer;
    private TextView fromText;
    private TextView toText;
    private ImageButton swapLocationButton;
    private Button getRoutesButton;

    private Callbacks searchActionCallback;

    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        fromInputContainer = (ViewGroup) view.findViewById(R.id.fromInputContainer);
        // The click listener is on the whole container, not the text view, so a tap anywhere in
        // the row opens place search.
        fromInputContainer.setOnClickListener(this);

        toInputContainer = (ViewGroup) view.findViewById(R.id.toInputContainer);
        toInputContainer.setOnClickListener(this);

        fromText = (TextView) view.findViewById(R.id.fromText);
        toText = (TextView) view.findViewById(R.id.toText);

        swapLocationButton = (ImageButton) view.findViewById(R.id.swapLocationButton);
        swapLocationButton.setOnClickListener(this);

        getRoutesButton = (Button) view.findViewById(R.id.get_routes_button);
        getRoutesButton.setOnClickListener(this);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. A side that was null
            // when saved was never written, so it comes back as null and its label is left
            // untouched.
            startLocationBundle = savedInstanceState.getParcelable("startLocationData");
            if (startLocationBundle != null) {
                fromText.setText(startLocationBundle.getString("name"));
            }

            endLocationBundle = savedInstanceState.getParcelable("endLocationData");
            if (endLocationBundle != null) {
                toText.setText(endLocationBundle.getString("name"));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without Callbacks fail as soon as it attaches, not later
            // at the first search.
            searchActionCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SearchActionCallback");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (startLocationBundle != null)
            outState.putParcelable("startLocationData", startLocationBundle);

        if (endLocationBundle != null)
            outState.putParcelable("endLocationData", endLocationBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current bundle and label as they were.
        if (resultCode == Activity.RESULT_OK) {
            Bundle location = data.getBundleExtra("location");
            // Any request code other than the two location codes is ignored, even with RESULT_OK.
            if (requestCode == ORIGIN_LOCATION_REQUEST_CODE) {
                startLocationBundle = location;
                fromText.setText(startLocationBundle.getString("name"));
            } else if (requestCode == DESTINATION_LOCATION_REQUEST_CODE) {
                endLocationBundle = location;
                toText.setText(endLocationBundle.getString("name"));
            }
        }
    }

    private void requestSearchLocation(int requestCode) {
        Intent intent = new Intent(getActivity(), PlaceSearchActivity.class);
        // Starting from the fragment, not the activity, sends the result back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fromInputContainer) {
            requestSearchLocation(ORIGIN_LOCATION_REQUEST_CODE);
        } else if (v.getId() == R.id.toInputContainer) {
            requestSearchLocation(DESTINATION_LOCATION_REQUEST_CODE);
        } else if (v.getId() == R.id.get_routes_button) {
            if (startLocationBundle != null && endLocationBundle != null) {
                // Records an analytics event. Custom dimension 1 holds both formatted addresses
                // joined by ';', e.g. "Main St;Park Ave".
                Transit.getGaTracker().send(MapBuilder
                        .createEvent("ui_action", "button_press", "find_routes_button", null)
                        .set(Fields.customDimension(1), 
                                startLocationBundle.getString("formatted_address") + ";" + endLocationBundle.getString("formatted_address"))
                        .build());
                searchActionCallback.onSearch(startLocationBundle, endLocationBundle);
            } else {
                Toast.makeText(getActivity(), "Missing or invalid input.", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v.getId() == R.id.swapLocationButton) {
            swapLocation();
        }
    }

    public Bundle getStartLocationBundle() {
        return startLocationBundle;
    }

    /**
     * Only replaces the stored bundle; fromText keeps its old text until a swap, a new pick or a
     * restore sets it.
     */
    public void setStartLocation(Bundle locationData) {
        startLocationBundle = locationData;
    }

    public Bundle getEndLocationBundle() {
        return endLocationBundle;
    }

    public void setEndLocation(Bundle locationData) {
        endLocationBundle = locationData;
    }

    private void swapLocation() {
        // Both labels are cleared first so a side that becomes null shows empty. For example, with
        // start "Depot" and end null, after the swap fromText is empty and toText shows "Depot".
        Bundle temp = startLocationBundle;
        startLocationBundle = endLocationBundle;
        endLocationBundle = temp;

        fromText.setText(null);
        toText.setText(null);
        if (startLocationBundle != null) {
            fromText.setText(startLocationBundle.getString("name"));
        }
        if (endLocationBundle != null) {
            toText.setText(endLocationBundle.getString("name"));
        }
    }

    public interface Callbacks {
        /**
         * Callback for when search action is initiated.
         */
        public void onSearch(Bundle originBundle, Bundle destinationBundle);
    }

}
