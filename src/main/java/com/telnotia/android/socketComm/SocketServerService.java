/*
 * An Android service that accepts peer connections on the app's fixed port in a background thread
 * for the service's lifetime. Each accepted connection whose address IpChecker does not classify
 * as local gets its own ClientHandler thread; local ones are closed straight away. Binding is not
 * supported, and the listener starts in onCreate and stops in onDestroy.
 */
package com.telnotia.android.socketComm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.connCliDB.ConnCliDBShim;
import com.telnotia.android.utils.IpChecker;
import com.telnotia.android.utils.LRU;
import com.telnotia.android.utils.OLConstants;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;

public class SocketServerService extends Service {
    String TAG = "SockServSer";
    private ServerSocket serverSocket;
    private Thread serverThread;
    /**
     * Static and set from the server socket's bound address. With no bind address given, that is
     * the wildcard address rather than a device IP.
     */
    public static String serverAddress = "";
    Context context;
    private ConnCliDBShim connCliDBShim;

    /**
     * Static and replaced by a new LRU of capacity 42 on every onCreate; here it is only read to
     * log the peer list.
     */
    public static LRU connected_clients;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connected_clients = new LRU(42);
        context = this.getApplicationContext();

        connCliDBShim = new ConnCliDBShim(context);
        startServer();
        Log.d(TAG, "server started!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the listener
        // itself is started in onCreate, not here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopServer();
        Log.d(TAG, "server destroyed");
    }

    private void startServer() {
        serverThread = new Thread(() -> {
            try {
                serverSocket = new ServerSocket(OLConstants.PORT_NUMBER);
                serverAddress = serverSocket.getInetAddress().getHostAddress();
                Log.d(TAG, "server_address:" + serverSocket.getInetAddress().getHostAddress());
                // accept does not respond to interrupts. stopServer also closes the socket, which
                // makes accept throw and ends the thread through the catch below.
                while (!Thread.currentThread().isInterrupted()) {
                    Socket socket = serverSocket.accept();
                    Log.d(TAG, "new incoming connection");

                    String client_ip = getIPFromSocket(socket);
                    if (!IpChecker.isLocalIp(client_ip, context)) {
                        HashSet<String> connectedPeers = new HashSet<>(connected_clients.getAllConnectedPeerList());
                        Log.d(TAG, connectedPeers.toString());

                        ClientHandler clientHandler = new ClientHandler(socket, context);
                        Thread clientThread = new Thread(clientHandler);
                        clientThread.start();
                    } else {
                        Log.d(TAG, "ER34 not creating client handler as request from local ip: " + client_ip);
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }


                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        serverThread.start();
    }

    private String getIPFromSocket(Socket socket) {
        return socket.getInetAddress().getHostAddress();
    }

    /**
     * Interrupts first and then closes the socket; the close is what actually unblocks a pending
     * accept.
     */
    private void stopServer() {
        if (serverThread != null) {
            serverThread.interrupt();
            serverThread = null;
        }
        if (serverSocket != null && !serverSocket.isClosed()) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
