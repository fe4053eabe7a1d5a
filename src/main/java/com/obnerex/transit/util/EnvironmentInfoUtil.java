/*
 * Reports the app version, the Android release, the device name and whether the device is a tablet
 * or a handset, for describing the running environment.
 */
package com.obnerex.transit.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class EnvironmentInfoUtil {

    /**
     * Returns null if the package manager cannot find this app's own package.
     */
    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Version stays null if the package is not found
        }

        return versionName;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("DefaultLocale")
    public static String getDeviceName() {
        // Capitalizes only the manufacturer's first letter, so "acme" with model "X1" gives "Acme
        // X1"; an empty manufacturer string throws.
        return Build.MANUFACTURER.substring(0,1).toUpperCase()
                + Build.MANUFACTURER.substring(1)
                + " "
                + Build.MODEL;
    }
    
    public static String getDeviceType(Context context) {
        return UIUtils.isTablet(context) ? "Tablet" : "Handset";
    }

}
