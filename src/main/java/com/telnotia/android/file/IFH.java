package com.telnotia.android.file;

import com.telnotia.android.Log.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Moves files by absolute path. */
public class IFH {
    private static final String TAG = "IFH";

    /** Renames src to dst, creating dst's folder; copies and deletes when a rename cannot. */
    public static boolean moveFileFullPath(String srcPath, String dstPath) {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        dst.getParentFile().mkdirs();
        if (src.renameTo(dst)) return true;
        try {
            Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "moveFileFullPath: " + srcPath + " -> " + dstPath + " " + e.getMessage());
            return false;
        }
    }
}
