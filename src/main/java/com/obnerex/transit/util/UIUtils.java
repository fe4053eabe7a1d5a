package com.obnerex.transit.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

public class UIUtils {

    private UIUtils() {
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Every activity of this app serves both handsets and tablets, so none is switched off for
     * the device's form factor.
     */
    public static void enableDisableActivitiesByFormFactor(Context context) {
    }

    public static void setActivatedCompat(View view, boolean activated) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setActivated(activated);
        }
    }
}
