/*
 * Reads the display density and screen size in pixels once, at construction, and converts between
 * dp and px with that density.
 */
package com.telnotia.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    Context context;
    public float density;
    DisplayMetrics displayMetrics;
    public int screenWidthPx;
    public int screenHeightPx;

    public DisplayUtils(Context context) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        screenWidthPx = displayMetrics.widthPixels;
        screenHeightPx = displayMetrics.heightPixels;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: dp 3 at density 2.625 gives 7.875, returned as 8.
        return Math.round(dp * density);
    }

    public int pxToDp(float px) {
        // Adding 0.5 before truncating rounds half up for positive input: px 10 at density 3 gives
        // 3.33, returned as 3.
        return (int)((px) / density + 0.5f);
    }
}
