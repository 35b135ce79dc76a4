/*
 * Fetches a URL on a background thread and streams it to a local path, then hands the result, plus
 * the optional hash and size strings passed through unchanged, to the listener. Only HTTP 200
 * counts as success.
 */
package com.telnotia.android.online;

import android.os.AsyncTask;

import com.telnotia.android.Log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file: execute(url, destPath[, expectedHash, expectedSize]). The listener
 * gets (destPath, expectedHash or "", expectedSize or "") on the main thread; on failure the
 * partial file is removed and destPath is "". Checking hash and size is left to the listener.
 */
public class FileDownloader extends AsyncTask<String, Void, String> {
    private static final String TAG = "FileDownloader";
    private final FileDownloaderListener listener;
    private String hash = "";
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible there.
     */
    private String size = "";

    public interface FileDownloaderListener {
        void onPostDownload(String destPath, String fileHash, String size);
    }

    public FileDownloader(FileDownloaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Missing or null optional arguments leave hash and size as "".
        if (params.length > 2 && params[2] != null) hash = params[2];
        if (params.length > 3 && params[3] != null) size = params[3];
        File dest = new File(params[1]);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(JsonTask.TIMEOUT_MS);
            connection.setReadTimeout(JsonTask.TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Other codes, including other 2xx such as 206, write nothing and give "".
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, params[0] + " answered " + code);
                return "";
            }
            dest.getParentFile().mkdirs();
            // FileOutputStream replaces any file already at destPath.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                // Copies in 64 KiB chunks so the whole file is never held in memory.
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            Log.d(TAG, "downloaded " + params[0] + " to " + dest + " (" + dest.length() + " bytes)");
            return dest.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "download " + params[0] + " failed: " + e);
            // Any exception, even one raised before writing starts, deletes whatever is at
            // destPath.
            dest.delete();
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String destPath) {
        listener.onPostDownload(destPath == null ? "" : destPath, hash, size);
    }
}
