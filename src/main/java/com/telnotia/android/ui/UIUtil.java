/*
 * Looks up a theme attribute, following references, and returns its resolved data value, or 0 when
 * it is not resolved.
 */
package com.telnotia.android.ui;

import android.content.Context;
import android.util.TypedValue;

public class UIUtil {
    public static int getThemeColor(Context context, int attrResId) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attrResId, typedValue, true)) {
            return typedValue.data;
        }
        return 0;
    }

}
