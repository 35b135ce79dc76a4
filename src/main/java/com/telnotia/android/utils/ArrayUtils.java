/*
 * Turns a float array into its bracketed, comma-separated text through Arrays.toString; a null
 * array gives "null".
 */
package com.telnotia.android.utils;

import java.util.Arrays;

public class ArrayUtils {
    private static final String TAG = "ArrayUtils";

    /**
     * A JSON array text, e.g. "[0.1, 0.25]".
     */
    public static String floatArray2String(float[] values) {
        return Arrays.toString(values);
    }
}
