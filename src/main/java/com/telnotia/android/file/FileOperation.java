package com.telnotia.android.file;

import android.os.Environment;

import com.telnotia.android.Log.Log;

import java.io.File;
import java.nio.file.Files;

/** Saves a video to the shared Movies folder. */
public class FileOperation {
    private static final String TAG = "FileOperation";

    /**
     * Copies srcPath to Movies/&lt;name&gt;_&lt;ms&gt;.mp4, name reduced to letters, digits, '_' and '-'.
     * Returns the saved path, or "" on failure.
     */
    public static String saveThisVideo(String srcPath, String name) {
        String safe = name == null ? "" : name.replaceAll("[^A-Za-z0-9_-]+", "_");
        if (safe.length() > 40) safe = safe.substring(0, 40);
        if (safe.replace("_", "").isEmpty()) safe = "video";
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            File dst = new File(dir, safe + "_" + System.currentTimeMillis() + ".mp4");
            Files.copy(new File(srcPath).toPath(), dst.toPath());
            Log.d(TAG, "saved " + dst);
            return dst.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "saveThisVideo: " + srcPath + " " + e);
            return "";
        }
    }
}
