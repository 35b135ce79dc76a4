/*
 * Measures disk use: two methods query StatFs on the data directory, and getTotalSizeOfFolder adds
 * up file lengths recursively.
 */
package com.telnotia.android.analytics;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

    public static long getTotalInternalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // Size is block size times block count, e.g. 4,096 bytes × 1,000,000 blocks =
        // 4,096,000,000 bytes.
        return blockSize * totalBlocks;
    }

    public static long getAvailableInternalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Counts only the blocks available to applications, which can be fewer than the free
        // blocks.
        return blockSize * availableBlocks;
    }

    public static long getTotalSizeOfFolder(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, so such a folder counts
        // as 0 bytes.
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                } else {
                    size += getTotalSizeOfFolder(file); // Recurse into subdirectories
                }
            }
        }
        return size;
    }

}
