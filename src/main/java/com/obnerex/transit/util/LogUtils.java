/*
 * makeLogTag builds tags from a class name, and each LOG method forwards to the Log method of its
 * level with no filtering of its own.
 */
package com.obnerex.transit.util;

import android.util.Log;

/**
 * Thin wrappers around {@link Log} with tags that fit Android's 23 character limit.
 */
public class LogUtils {
    private static final String LOG_PREFIX = "transit_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String makeLogTag(Class cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        // "transit_" takes 8 of the 23 characters, so only the first 15 characters of the simple
        // name are kept; MultiSelectionUtil becomes "transit_MultiSelectionU".
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    /**
     * Every call reaches Log.d whatever the build type.
     */
    public static void LOGD(final String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGV(final String tag, String message) {
        Log.v(tag, message);
    }

    public static void LOGI(final String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGW(final String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
