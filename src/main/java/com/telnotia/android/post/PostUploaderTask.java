/*
 * Runs PostUploader.uploadZipFile off the main thread, taking the file path and the upload URL as
 * the first two execute() arguments. The result is always an empty string, and onPostExecute does
 * nothing with it.
 */
package com.telnotia.android.post;

import android.os.AsyncTask;

public class PostUploaderTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "PostUploaderTask";
    /**
     * Both timeouts are in milliseconds and are handed to HttpURLConnection.
     */
    private int connectTimeout = 5000;
    private int readTimeout = 5000;
    private String upload_url = "";
    private String file_path = "";
    @Override
    protected String doInBackground(String... strings) {
        file_path = strings[0]; // path of the zip file
        upload_url = strings[1]; // URL of the server
        PostUploader.uploadZipFile(file_path,upload_url,connectTimeout,readTimeout);
        return "";
    }

    public interface JsonCallback {
        void onJsonResponse(String result);
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
