/*
 * Runs a GET on a background thread, sharing JsonTask's timeout and its readBody status check, and
 * passes the text to the callback.
 */
package com.telnotia.android.online;

import android.os.AsyncTask;

import com.telnotia.android.Log.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL: execute(url). The reply body reaches GetJsonCallback.onGetJsonResponse on the main
 * thread; any failure or non-2xx status gives "".
 */
public class GetJsonTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "GetJsonTask";
    private final GetJsonCallback callback;

    public interface GetJsonCallback {
        void onGetJsonResponse(String response);
    }

    public GetJsonTask(GetJsonCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(JsonTask.TIMEOUT_MS);
            connection.setReadTimeout(JsonTask.TIMEOUT_MS);
            // No request method is set, so HttpURLConnection uses its default, GET.
            connection.setRequestProperty("Accept", "application/json");
            // readBody returns "" for non-2xx codes; network errors throw and end in the catch
            // below, so the callback cannot tell the two apart.
            return JsonTask.readBody(connection);
        } catch (Exception e) {
            Log.e(TAG, "GET " + params[0] + " failed: " + e);
            return "";
        } finally {
            // disconnect runs on success and failure alike, releasing the connection.
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onGetJsonResponse(result == null ? "" : result);
    }
}
