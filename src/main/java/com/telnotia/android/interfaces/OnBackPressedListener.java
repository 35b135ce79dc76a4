/*
 * Callback for handling a back press that returns a boolean result.
 */
package com.telnotia.android.interfaces;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
