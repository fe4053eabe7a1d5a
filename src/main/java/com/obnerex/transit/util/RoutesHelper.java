/*
 * Builds plain-text share intents from the held Activity and delivers them in one of two ways:
 * tryConfigureShareMenuItem attaches them to a menu item's ShareActionProvider on Ice Cream
 * Sandwich and later, and shareRoute opens a system chooser at once. Both paths go through
 * createShareIntent and log the screen name under the "Tracker" tag when sharing happens.
 */
package com.obnerex.transit.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import com.obnerex.transit.R;

import static com.obnerex.transit.util.LogUtils.LOGD;
import static com.obnerex.transit.util.LogUtils.makeLogTag;
import static com.obnerex.transit.util.UIUtils.hasICS;

public class RoutesHelper {

    private static final String TAG = makeLogTag(RoutesHelper.class);
    private final Activity mActivity;

    public RoutesHelper(Activity activity) {
        mActivity = activity;

    }

    public Intent createShareIntent(String extraText) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder
                .from(mActivity)
                .setType("text/plain")
                .setText(extraText);
        return builder.getIntent();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void tryConfigureShareMenuItem(MenuItem shareItem, final String screenName, final String extraText) {
        // On older versions the method returns without changing the menu item.
        if (hasICS()) {
            ActionProvider itemProvider = shareItem.getActionProvider();
            // Reuses the item's existing ShareActionProvider so its state is kept; any other
            // provider, or none, is replaced by a new one bound to the held Activity.
            ShareActionProvider shareActionProvider = (itemProvider instanceof ShareActionProvider)
                    ? (ShareActionProvider) itemProvider
                    : new ShareActionProvider(mActivity);

            shareActionProvider.setShareIntent(createShareIntent(extraText));
            shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    LOGD("Tracker", "Shared: " + screenName);
                    // Let default Activity perform the sharing intent
                    return false;
                }
            });
            // Set again even when reused, so a newly created provider is actually attached to the
            // item.
            shareItem.setActionProvider(shareActionProvider);
        }
    }

    /**
     * Starts the chooser from the passed context, but the intent itself is built from the Activity
     * held by this helper.
     */
    public void shareRoute(Context context, String screenName, String shareText) {
        LOGD("Tracker", "Shared: " + screenName);
        context.startActivity(Intent.createChooser(createShareIntent(shareText),
                context.getString(R.string.action_share)));
    }

}
