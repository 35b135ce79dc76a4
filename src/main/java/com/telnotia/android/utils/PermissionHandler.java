package com.telnotia.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnotia.android.Log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app's jobs need: location (location trigger, Wi-Fi
 * Direct), nearby Wi-Fi devices and notifications (API 33+), and shared storage writes (API 28 and
 * below). After a first request, only permissions the user may still be asked for again are
 * requested, so a "don't ask again" answer ends the asking.
 */
public class PermissionHandler {
    private static final String TAG = "PermissionHandler";
    private static final int REQUEST_CODE = 142;
    private final Context context;
    private boolean asked = false;

    public PermissionHandler(Context context) {
        this.context = context;
    }

    /** True when a request (code 142) was issued; false when nothing is left to ask for. */
    public boolean requestMissingPermission() {
        List<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            wanted.add(Manifest.permission.POST_NOTIFICATIONS);
            wanted.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!(context instanceof Activity)) return false;
        Activity activity = (Activity) context;
        List<String> missing = new ArrayList<>();
        for (String p : wanted) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED
                    && (!asked || ActivityCompat.shouldShowRequestPermissionRationale(activity, p))) {
                missing.add(p);
            }
        }
        Log.d(TAG, "missing permissions: " + missing);
        if (missing.isEmpty()) return false;
        asked = true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return true;
    }
}
