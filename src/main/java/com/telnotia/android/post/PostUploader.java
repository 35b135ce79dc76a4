/*
 * Sends one file to a URL as a multipart/form-data POST and then logs whether the server answered
 * 200. The request has a single part named "file", labelled application/zip, and the file is
 * streamed from disk. The method is static and synchronous, so it blocks the calling thread
 * through the connection and both timeouts. Failures are only logged or printed, and nothing is
 * returned to the caller.
 */
package com.telnotia.android.post;

import com.telnotia.android.Log.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostUploader {
    private static String TAG = "PostUploader";
    public static void uploadZipFile(String file_path, String upload_url, int connectTimeout, int readTimeout) {
        Log.d(TAG, "upload zip file :" +file_path +" to "+upload_url);
        // The timestamp makes the delimiter unlikely to appear inside the file bytes, where it
        // would end the part early.
        String boundary = "----WebKitFormBoundary" + System.currentTimeMillis();
        DataOutputStream dos = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(upload_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            dos = new DataOutputStream(connection.getOutputStream());
            File file = new File(file_path);
            String fileName = file.getName();
            // Each part starts with "--", the boundary and CRLF. The filename is the path's last
            // segment, so "/data/x/logs.zip" is sent as "logs.zip".
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
            dos.writeBytes("Content-Type: application/zip\r\n");
            // This empty line ends the part headers, and the raw file bytes follow right after it.
            dos.writeBytes("\r\n");
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // The file is copied in 1024-byte chunks and only the count actually read is written,
            // so the last short chunk adds no padding.
            while ((length = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, length);
            }
            fis.close();
            dos.writeBytes("\r\n");
            // The closing delimiter ends with "--" to mark the last part, and it must follow the
            // CRLF that ends the file data.
            dos.writeBytes("--" + boundary + "--\r\n");
            dos.flush();
            // This waits up to the read timeout for the server's answer. Only 200 counts as
            // success; any other code, including other 2xx codes, is logged as a failure.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "upload successful!");

                Log.d(TAG,"res:"+connection.getResponseMessage());

            } else {
                Log.d(TAG,"Upload failed with response code: " + responseCode);

            }
        } catch (IOException e) {
            // This catches malformed URLs, connect and read timeouts and a missing file; each one
            // is printed and swallowed.
            e.printStackTrace();
        } finally {
            // Closes the request stream and then disconnects, on both the success and the failure
            // path.
            try {
                if (dos != null) {
                    dos.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
