/*
 * Checks that Wi-Fi and location are on and asks to enable each one that is off. On API 29 and
 * later Wi-Fi is requested by opening the system Wi-Fi panel, since apps can no longer switch it
 * there; below that it is enabled directly. Location goes through LocationUtils.
 */
package com.telnotia.android.wifiDirect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.telnotia.android.Log.Log;
import com.telnotia.android.locale.LocationUtils;

/**
 * Asks the user to turn on Wi-Fi and location, which Wi-Fi Direct discovery needs.
 */
public class WiFiDirectUtils {
    private static final String TAG = "WiFiDirectUtils";
    Activity activity;

    public WiFiDirectUtils(Activity activity) {
        this.activity = activity;
    }

    public void turnOnWiFiLocation() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null manager skips the Wi-Fi step; the location check still runs.
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            Log.d(TAG, "wifi is off, asking to turn it on");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.startActivity(new Intent(Settings.Panel.ACTION_WIFI));
            } else {
                wifiManager.setWifiEnabled(true);
            }
        }
        if (!LocationUtils.isLocationEnabled(activity)) {
            Log.d(TAG, "location is off, asking to turn it on");
            LocationUtils.promptEnableLocation(activity);
        }
    }
}
