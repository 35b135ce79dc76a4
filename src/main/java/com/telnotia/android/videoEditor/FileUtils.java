/*
 * Copies content read through the ContentResolver into a file under the app's private files
 * directory.
 */
package com.telnotia.android.videoEditor;

import android.content.Context;
import android.net.Uri;

import com.telnotia.android.Log.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Copies picked content into the app's files dir. */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /** Copies uri to filesDir/subDir/fileName, creating subDir; true on success. */
    public static boolean saveFileFromUriToInternalStorage(Context context, Uri uri, String subDir, String fileName) {
        File dst = new File(new File(context.getFilesDir(), subDir), fileName);
        // The mkdirs result is not checked; a directory that could not be made shows up as a copy
        // failure caught below.
        dst.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return false;
            // REPLACE_EXISTING lets a second save under the same name overwrite the first instead
            // of throwing.
            Files.copy(in, dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Log.d(TAG, "saved " + uri + " to " + dst + " (" + dst.length() + " bytes)");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveFileFromUriToInternalStorage: " + uri + " " + e);
            return false;
        }
    }
}
