/*
 * Holds one preference key constant for use by other classes.
 */
package com.obnerex.transit.util;

public class PrefUtils {

    public static final String PREF_GA_TRACKING = "pref_key_ga_tracking";

}
