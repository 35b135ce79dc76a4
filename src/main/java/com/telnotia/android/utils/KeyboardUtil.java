package com.telnotia.android.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    /**
     * Requests the soft keyboard for editText; v is used only to reach the input method service.
     * The request is implicit, and the method always returns false.
     */
    public static boolean openKeyboard(View v, EditText editText) {
        // Get the InputMethodManager
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Check if the InputMethodManager is not null
        if (imm != null) {
            // Show the soft input method as an implicit request
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        return false;
    }

    /**
     * Hides the soft keyboard of the window v is attached to. Always returns false.
     */
    public static boolean closeKeyboard(View v) {
        // Get the InputMethodManager from the view's context
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Check if the InputMethodManager is not null
        if (imm != null) {
            // Hide the soft input method using the view's window token
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }
}
