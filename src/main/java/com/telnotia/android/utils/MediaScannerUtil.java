/*
 * Asks Android to index a newly written file by two routes at once: a MediaScannerConnection scan
 * whose completion callback only logs the path, and an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast
 * that carries the file's URI.
 */
package com.telnotia.android.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.telnotia.android.Log.Log;

import java.io.File;

public class MediaScannerUtil {

    private static String TAG = "MediaScannerUtil";
    private static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(
                context,
                new String[]{path},
                null,
                (scannedPath, uri) -> Log.d(TAG,"Scanned " + scannedPath + ":")
        );
    }

    private static void notifyMediaStore(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Neither route reports back to the caller, and the call returns as soon as both requests are
     * issued.
     */
    public static void notifyNewMediaFile(Context context, String filePath) {
        scanFile(context, filePath);
        notifyMediaStore(context, filePath);
    }
}
