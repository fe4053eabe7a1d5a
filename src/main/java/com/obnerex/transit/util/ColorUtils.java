/*
 * Helpers for color values: inserting a fixed alpha into hex strings and producing random opaque
 * colors.
 */
package com.obnerex.transit.util;

import android.graphics.Color;

import java.util.Random;

public class ColorUtils {

    public static String ALPHA = "8C";
    private static Random rand = new Random();

    private ColorUtils() {
    }

    /**
     * "#RRGGBB" becomes "#" + ALPHA + "RRGGBB"; an empty string throws.
     */
    public static String toARGB(String hexString) {
        return hexString.substring(0, 1) + ALPHA + hexString.substring(1);
    }

    public static int randomColor() {
        // Opaque color with each channel between 0 and 200
        return Color.argb(255, rand.nextInt(201), rand.nextInt(201), rand.nextInt(201));
    }
}
