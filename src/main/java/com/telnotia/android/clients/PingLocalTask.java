/*
 * Checks off the main thread whether a TCP server accepts connections at an address and port, then
 * reports the answer to a listener on the UI thread. The address is the first execute argument.
 * Any I/O failure, including a connect that takes over one second, counts as not running.
 */
package com.telnotia.android.clients;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PingLocalTask extends AsyncTask<String, Void, Boolean> {

    private OnCheckServerListener listener;
    private int port;

    public PingLocalTask(int port, OnCheckServerListener listener) {
        this.port = port;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String ipAddress = params[0];
        return isServerRunning(ipAddress, port);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Invoke the callback with the result
        listener.onServerChecked(result);
    }

    /**
     * A connect that succeeds within 1000 ms counts as running; the socket is closed right away
     * without sending any data.
     */
    private boolean isServerRunning(String ipAddress, int port) {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(ipAddress, port), 1000); // Timeout after 1 second
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public interface OnCheckServerListener {
        void onServerChecked(boolean isRunning);
    }
}
