/*
 * Both methods return the same thing, context.getString(id), which is the localized string for a
 * resource ID.
 */
package com.telnotia.android.utils;

import android.content.Context;

public class StringAssetUtil {
    public static String getStringFromAsset(Context context, int id) {
        return context.getString(id);
    }

    public static String getStr(Context context, int id) {
        return context.getString(id);
    }
}
