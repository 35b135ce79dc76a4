/*
 * Sends a JSON POST on a background thread and hands the reply text to the callback on the main
 * thread. Its timeout and readBody are also used by GetJsonTask and FileDownloader.
 */
package com.telnotia.android.online;

import android.os.AsyncTask;

import com.telnotia.android.Log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body: execute(url, json). The reply body reaches JsonCallback.onJsonResponse on the
 * main thread; any failure or non-2xx status gives "".
 */
public class JsonTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "JsonTask";
    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow reply can take
     * longer in total.
     */
    static final int TIMEOUT_MS = 15000;
    private final JsonCallback callback;

    public interface JsonCallback {
        void onJsonResponse(String response);
    }

    public JsonTask(JsonCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            // setDoOutput lets the request carry a body; without it getOutputStream throws.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // The body is written as UTF-8 to match the charset header, and the stream closes
            // before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[1].getBytes(StandardCharsets.UTF_8));
            }
            return readBody(connection);
        } catch (Exception e) {
            Log.e(TAG, "POST " + params[0] + " failed: " + e);
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The body of a 2xx reply as UTF-8 text, else "". */
    static String readBody(HttpURLConnection connection) throws Exception {
        int code = connection.getResponseCode();
        // A 404, for example, gives "" and its error body is not read.
        if (code < 200 || code > 299) {
            Log.d(TAG, connection.getURL() + " answered " + code);
            return "";
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
            // Bytes are decoded only once all are read, so a multi-byte character split across two
            // reads stays intact.
            return body.toString("UTF-8");
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onJsonResponse(result == null ? "" : result);
    }
}
