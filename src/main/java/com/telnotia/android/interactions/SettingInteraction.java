/*
 * Reads and flips string-valued app settings stored through SettingDBShim: swipe direction,
 * full-screen mode, like sound and a daily download quota. Each method opens a new SettingDBShim,
 * and each toggle reads the current value before writing its replacement.
 */
package com.telnotia.android.interactions;

import android.content.Context;
import android.widget.Toast;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.settingDB.SettingDBShim;

import java.util.ArrayList;
import java.util.List;

public class SettingInteraction {
    private static String TAG = "SettingInteraction";

    Context context;

    public SettingInteraction(Context context) {
        this.context = context;
    }

    /**
     * Any stored value other than "V", such as an unexpected string, is replaced with "V".
     */
    public void toggleVideoSwipeDirection() {
        SettingDBShim shim = new SettingDBShim(context);
        String current_value = shim.getSetting("swipe_direction");
        if(current_value.equals("V"))
            shim.setSetting("swipe_direction", "H");
        else
            shim.setSetting("swipe_direction", "V");
    }

    public String getVideoSwipeDirection() {
        SettingDBShim shim = new SettingDBShim(context);
        return shim.getSetting("swipe_direction");
    }

    public String getIsFullScreenMode() {
        SettingDBShim shim = new SettingDBShim(context);
        return shim.getSetting("is_full_screen");
    }

    /**
     * Only "T" maps to "F"; every other stored value becomes "T".
     */
    public void toggleIsFullScreenMode(){
        SettingDBShim shim = new SettingDBShim(context);
        String current_value = shim.getSetting("is_full_screen");
        if(current_value.equals("T"))
            shim.setSetting("is_full_screen", "F");
        else
            shim.setSetting("is_full_screen", "T");
        // Toast.makeText needs a thread with a Looper, so this toggle is meant to be called from
        // the UI thread.
        Toast.makeText(context, "changes will in effect on App restart", Toast.LENGTH_SHORT).show();
    }

    public String getIsLikeSoundEnabled() {
        SettingDBShim shim = new SettingDBShim(context);
        return shim.getSetting("is_like_sound_on");
    }

    /**
     * Same T/F flip as full-screen mode, without the Toast.
     */
    public void toggleIsLikeSoundEnabled(){
        SettingDBShim shim = new SettingDBShim(context);
        String current_value = shim.getSetting("is_like_sound_on");
        if(current_value.equals("T"))
            shim.setSetting("is_like_sound_on", "F");
        else
            shim.setSetting("is_like_sound_on", "T");
    }

    public String getDataLimit() {
        SettingDBShim shim = new SettingDBShim(context);
        return shim.getSetting("daily_online_download_quota");
    }

    public void toggleDataLimit(){
        SettingDBShim shim = new SettingDBShim(context);
        String old_limit = shim.getSetting("daily_online_download_quota");
        // Values are compared as exact strings, so a stored quota written differently, such as
        // with leading zeros, is not found in this list.
        List<String> data_limits = new ArrayList<String>();
        data_limits.add("1048576");
        data_limits.add("10485760");
        data_limits.add("52428800");
        data_limits.add("104857600");
        data_limits.add("262144000");
        data_limits.add("524288000");
        data_limits.add("1073741824");
        data_limits.add("2147483648");
        data_limits.add("5368709120");
        data_limits.add("1000000000000000");
        // indexOf returns -1 for a value not in the list, which makes new_index (-1 + 1) % 10 = 0,
        // the first entry.
        int current_index = data_limits.indexOf(old_limit);
        Log.d(TAG,"data limit index: "+current_index);
        // The last entry wraps around: (9 + 1) % 10 = 0.
        int new_index = (current_index + 1) % data_limits.size();
        shim.setSetting("daily_online_download_quota", data_limits.get(new_index));
    }
}
