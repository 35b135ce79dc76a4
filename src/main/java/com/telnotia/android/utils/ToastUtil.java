/*
 * Shows a short toast with the given text in the given context.
 */
package com.telnotia.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void Toast(String s, Context context) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }
}
