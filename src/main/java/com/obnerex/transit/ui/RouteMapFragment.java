/*
 * Shows one saved route on a map. On creation it reads a route parcel from the fragment arguments
 * and parses its JSON into a route. When the view is built it fetches the map once and draws start
 * and end markers plus the steps of one leg, each step as a marker and a randomly coloured
 * polyline, then fits the camera to that leg's bounds. Callers can switch the drawn leg, which
 * clears and redraws the map, or center the camera at a fixed zoom on a location, a point or a
 * step of the current leg, tracked in mLegPosition.
 */
package com.obnerex.transit.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obnerex.transit.R;
import com.obnerex.transit.model.DirectionsParser;
import com.obnerex.transit.model.Leg;
import com.obnerex.transit.model.Route;
import com.obnerex.transit.model.RouteParcel;
import com.obnerex.transit.model.Step;
import com.obnerex.transit.util.ColorUtils;
import com.obnerex.transit.util.LocationUtils;
import com.obnerex.transit.util.LogUtils;

import java.util.List;

import org.json.JSONException;

public class RouteMapFragment extends SupportMapFragment {

    private static final String TAG = LogUtils.makeLogTag(RouteMapFragment.class);

    /**
     * Zoom level used by both updateMapCamera overloads when centering on one point.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 16;

    private GoogleMap map;

    private RouteParcel mRouteParcel;

    private Route mRoute;

    /**
     * Index of the leg last drawn; animateToStep reads steps from this leg, and it starts at 0 to
     * match the leg setUpMap draws first.
     */
    private int mLegPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are turned back into an Intent so the route parcel can be read as an
        // extra; if that intent is null, neither mRouteParcel nor mRoute is set.
        final Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());

        if (intent != null) {
            mRouteParcel = intent.getParcelableExtra("com.obnerex.transit.parcelable.route");

            try {
                // The JSON is parsed once per fragment creation; a JSONException is only logged
                // and mRoute is left unset.
                mRoute = DirectionsParser.parseJson(mRouteParcel.json);
            } catch (JSONException e) {
                LogUtils.LOGV(TAG, e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after the parent view exists, since setup needs getMap to return the map.
        setUpMapIfNeeded();

        return view;
    }

    /**
     * Obtains the map and sets it up, if the map has not been obtained yet and is available.
     */
    private void setUpMapIfNeeded() {
        // The null check makes setup run once per fragment instance, so a second onCreateView does
        // not add the markers again.
        if (map == null) {
            map = getMap();
            if (map != null) {
                setUpMap();
            }
        }
    }

    /**
     * Enables the zoom controls, adds the route markers and draws the first leg.
     * <p/>
     * Only called when {@link #map} is not null.
     */
    private void setUpMap() {
        map.getUiSettings().setZoomControlsEnabled(true);
        addRouteMarkers();
        displaySteps(0);
    }

    /**
     * Start and end markers, titled with the parcel's from and to text; they are re-added after
     * every map.clear().
     */
    private void addRouteMarkers() {
        // Add markers for FROM and TO locations as defined in RouteParcel
        map.addMarker(new MarkerOptions()
                .position(mRoute.getStartLocation())
                .title(mRouteParcel.from)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_from)));

        map.addMarker(new MarkerOptions()
                .position(mRoute.getEndLocation())
                .title(mRouteParcel.to)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_to)));
    }

    /**
     * Draws every step of the given leg, then moves the camera to fit it; legPosition must be a
     * valid index into the route's legs or get throws.
     */
    private void displaySteps(int legPosition) {
        final Leg leg = mRoute.getLegs().get(legPosition);
        final List<Step> steps = leg.getSteps();
        for (Step step : steps) {
            // Add marker for each step in the route
            map.addMarker(new MarkerOptions()
                    .position(step.getStartLocation())
                    .title(Html.fromHtml(step.getHtmlInstructions()).toString())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point)));

            // Add polylines to draw route between each step
            final PolylineOptions options = new PolylineOptions().color(ColorUtils.randomColor()).width(5f);
            // Each step gets its own polyline of its points, so a leg with 4 steps adds 4
            // polylines, each with its own random colour.
            options.addAll(step.getPolyline_points());
            map.addPolyline(options);
        }

        // Zoom out to see entire route
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        // The leg's southwest and northeast corners define the box the camera must show.
        latLngBoundsBuilder.include(leg.getBounds("southwest"));
        latLngBoundsBuilder.include(leg.getBounds("northeast"));
        // The overload with an explicit 320 by 320 pixel size and 80 pixel padding can be used
        // before the map view has been laid out, unlike the padding-only overload.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 320, 320, 80);
        map.moveCamera(cameraUpdate);
    }

    public void updateMapCamera(Location location) {
        // Converts the Location to a LatLng and applies the same zoomed animation as the LatLng
        // overload.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LocationUtils.locationToLatLng(location), DEFAULT_ZOOM_LEVEL));
    }

    public void updateMapCamera(LatLng latLng) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL));
    }

    /**
     * stepNum indexes the steps of the leg on display.
     */
    public void animateToStep(int stepNum) {
        // Uses mLegPosition, so stepNum indexes the leg last passed to setLegDisplayed, or leg 0
        // before any call.
        final Step selectedStep = mRoute.getLegs().get(mLegPosition).getSteps().get(stepNum);
        updateMapCamera(selectedStep.getStartLocation());
    }

    public void setLegDisplayed(int legPosition) {
        // The position is stored first so animateToStep matches the new drawing; clear removes
        // every marker and polyline, so start and end markers must be re-added before the leg is
        // drawn.
        mLegPosition = legPosition;
        map.clear();
        addRouteMarkers();
        displaySteps(legPosition);
    }
}
