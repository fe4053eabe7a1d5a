/*
 * Hosts the home screen: a one-page ViewPager showing a SearchFragment, an options menu for
 * settings, help and sign-out, and the callbacks the search and routes fragments call. onSearch
 * sends the start and end coordinates to the transit service. When the response has at least one
 * leg, it serialises the route to JSON, derives an id from that JSON and opens RouteDetailActivity
 * with a RouteParcel. onRouteItemSelected opens the same activity for a route picked from a list.
 * Of the tab and page listener methods, only onTabSelected does anything.
 */
package com.obnerex.transit.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obnerex.transit.R;
import com.obnerex.transit.TransitClient;
import com.obnerex.transit.model.RouteParcel;
import com.obnerex.transit.util.AccountUtils;
import com.obnerex.transit.util.UIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.UUID;

import static com.obnerex.transit.util.LogUtils.LOGD;
import static com.obnerex.transit.util.LogUtils.LOGE;
import static com.obnerex.transit.util.LogUtils.makeLogTag;

public class HomeActivity extends BaseActivity implements
        ActionBar.TabListener, ViewPager.OnPageChangeListener, SearchFragment.Callbacks, RoutesFragment.Callbacks {
    private static final String TAG = makeLogTag(HomeActivity.class);
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        UIUtils.enableDisableActivitiesByFormFactor(this);

        // supportRequestWindowFeature must come before setContentView. It enables the
        // indeterminate progress indicator that onSearch later shows and hides.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_singlepane_viewpager);
        setSupportProgressBarIndeterminateVisibility(false);

        viewPager = (ViewPager) findViewById(R.id.root_container);// ViewPager to
        // swipe views

        if (viewPager != null) {
            // The adapter and page listener are set only when the layout contains a root_container
            // view.
            viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
            viewPager.setOnPageChangeListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.action_help:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://transit.example/help/android"));
                startActivity(intent);
                break;
            case R.id.action_signout:
                // After signing out, finish removes the home screen so it is not left on the back
                // stack.
                AccountUtils.signOut(this);
                finish();
                break;
        }
        // The handled cases still fall through to the superclass, and its return value is what the
        // menu system receives.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns the fragment for the
     * single page of the home screen.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // A new SearchFragment for whatever position is asked; with getCount returning 1, only
            // position 0 is requested.
            return new SearchFragment();

        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {
        // Uses the tab index directly as the pager page, so tab positions have to match adapter
        // positions.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public boolean onRouteItemSelected(RouteParcel route) {
        Intent intent = new Intent(this, RouteDetailActivity.class);
        // Uses the same extra key as launchResultActivity, so RouteDetailActivity reads the route
        // the same way whether it came from the list or a fresh search.
        intent.putExtra("com.obnerex.transit.parcelable.route", route);
        startActivity(intent);
        return false;
    }

    @Override
    public void onSearch(final Bundle startData, final Bundle endData) {
        TransitClient transitClient = TransitClient.getInstance();
        TransitClient.TransitService transitService = transitClient.getService();
        // Final so the anonymous class can capture it, and it in turn captures startData and
        // endData, which is why those parameters are final too.
        final Callback<TransitClient.Route> responseCallback = new Callback<TransitClient.Route>() {
            @Override
            public void success(TransitClient.Route route, Response response) {
                setSupportProgressBarIndeterminateVisibility(false);
                // A null body does nothing, with no toast and no activity. A body whose legs are
                // null or empty shows the zero-result toast.
                if (route != null) {
                    if (route.legs != null && route.legs.size() >= 1) {
                        String routeJson = new Gson().toJson(route);
                        // The routeId is made from that JSON, so saving the same route again
                        // replaces its own row and a different route gets a row of its own.
                        String routeId = UUID.nameUUIDFromBytes(routeJson.getBytes()).toString();
                        // getString returns null for a missing key, so missing names give a title
                        // like "null - null"; with names Home and Work the title is "Home - Work".
                        String origin = startData.getString("formatted_address");
                        String destination = endData.getString("formatted_address");
                        String routeTitle = startData.getString("name") + " - " + endData.getString("name");

                        launchResultActivity(RouteParcel.create(routeId, origin, destination, routeTitle, routeJson));

                    } else {
                        Toast.makeText(HomeActivity.this, "Your search returned zero result", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setSupportProgressBarIndeterminateVisibility(false);
                LOGE(TAG, retrofitError.toString());
                // Network errors carry no response
                if (retrofitError.getResponse() != null) {
                    LOGD(TAG, retrofitError.getResponse().getReason());
                }
                Toast.makeText(HomeActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        };
        // Shown just before the asynchronous request; both success and failure hide it again as
        // their first step.
        setSupportProgressBarIndeterminateVisibility(true);
        // Each coordinate goes out as its decimal string, e.g. 40.5 becomes "40.5". getDouble
        // returns 0.0 for a missing lat or lng, so that point is sent as 0.0.
        transitService.search(String.valueOf(startData.getDouble("lat")), String.valueOf(startData.getDouble("lng")), String.valueOf(endData.getDouble("lat")), String.valueOf(endData.getDouble("lng")),
                responseCallback);
    }

    private void launchResultActivity(RouteParcel routeParcel) {
        Intent intent = new Intent(this, RouteDetailActivity.class);
        intent.putExtra("com.obnerex.transit.parcelable.route", routeParcel);
        startActivity(intent);
    }
}
