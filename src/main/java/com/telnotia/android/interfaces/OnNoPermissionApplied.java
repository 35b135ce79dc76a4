/*
 * Callback interface with a single void method that takes no arguments.
 */
package com.telnotia.android.interfaces;

public interface OnNoPermissionApplied {
    public void onNoPermissionApplied();
}
