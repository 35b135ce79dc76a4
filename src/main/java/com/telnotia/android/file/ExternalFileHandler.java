/*
 * Returns the shared Pictures folder, creating it if missing; the File comes back even when mkdirs
 * fails.
 */
package com.telnotia.android.file;

import android.os.Environment;

import java.io.File;

/** Shared (public) storage folders. */
public class ExternalFileHandler {
    public static File getPictureDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }
}
