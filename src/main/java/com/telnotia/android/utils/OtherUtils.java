package com.telnotia.android.utils;

import android.content.Context;

/**
 * Small conversions for the screens.
 */
public class OtherUtils {
    private static final String TAG = "OtherUtils";

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    public static int dpToPx(Context context, int dp) {
        return new DisplayUtils(context).dpToPx(dp);
    }

    /**
     * A byte count in 1024 steps with the given number of decimals, e.g. 1572864 and "2" give
     * "1.50 MB".
     */
    public static String byteToReadableSize(long bytes, String decimals) {
        double size = bytes;
        int unit = 0;
        while (Math.abs(size) >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format("%." + decimals + "f %s", size, UNITS[unit]);
    }

    /**
     * Gives "" when the text is not a whole number.
     */
    public static String byteToReadableSize(String bytes, String decimals) {
        try {
            return byteToReadableSize(Long.parseLong(bytes), decimals);
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
