/*
 * Checks the socket handler and the recency list of peers. The first test sets up the profile
 * files and a client record, connects to a ClientHandler over loopback, and exchanges
 * newline-ended requests and replies. The public key file must be offered with its size and name,
 * while a path leading out of the profile directory to the private key must get an error for both
 * the request and the send command. The second test has eight threads insert 40000 distinct
 * addresses into one LRU of 42 entries at the same time.
 */
package com.telnotia.android.socketComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.connCliDB.ConnCliDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.LRU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ClientHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void peerGetsTheChannelFilesButNeverThePrivateKey() throws Exception {
        new DBinitializer(context);
        InternalFileHandler ifh = new InternalFileHandler(context);
        ifh.createRequiredSubDirectory();
        new Profile(context);
        // as SocketServerService sets up; a client socket back to this peer counts as running,
        // so the handler opens none
        SocketServerService.connected_clients = new LRU(42);
        new ConnCliDBShim(context).onClientConnected("127.0.0.1", "", "SocketClient");

        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Backlog 1 on loopback with port 0 picks a free port. The accepted socket goes to a
        // ClientHandler on its own thread, and try-with-resources closes both sockets.
        try (ServerSocket server = new ServerSocket(0, 1, loopback);
             Socket peer = new Socket(loopback, server.getLocalPort())) {
            new Thread(new ClientHandler(server.accept(), context)).start();
            // A 5 s read timeout makes a missing reply fail with SocketTimeoutException instead of
            // hanging the test.
            peer.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = peer.getOutputStream();

            out.write("CHANNEL_FILE_REQ:pbkH\n".getBytes(StandardCharsets.UTF_8));
            // The reply has the form CHANNEL_FILE_READY:<size>:<name>, where size is the byte size
            // of pbkH in DIR_PROFILE.
            assertEquals("CHANNEL_FILE_READY:" + ifh.getFileSize(ifh.DIR_PROFILE, "pbkH") + ":pbkH", in.readLine());
            out.write("CHANNEL_FILE_REQ:../profile_prv/prkH\n".getBytes(StandardCharsets.UTF_8));
            // The error reply echoes the requested name unchanged.
            assertEquals("CHANNEL_FILE_ERROR:../profile_prv/prkH", in.readLine());
            out.write("CHANNEL_FILE_SEND:../profile_prv/prkH\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("CHANNEL_FILE_ERROR:../profile_prv/prkH", in.readLine());
        }
    }

    /** Peers connecting at the same moment are each recorded, and the list keeps its limit. */
    @Test
    public void peersConnectingAtOnceStayWithinTheRecencyLimit() throws Exception {
        LRU clients = new LRU(42);
        Thread[] handlers = new Thread[8];
        for (int t = 0; t < handlers.length; t++) {
            // Thread t inserts addresses t*5000 through t*5000+4999, so all 8 * 5000 = 40000
            // addresses are distinct.
            int first = t * 5000;
            handlers[t] = new Thread(() -> {
                for (int i = first; i < first + 5000; i++) clients.insert("10.0." + i);
            });
            handlers[t].start();
        }
        // Each join waits at most 20 s, and the following check fails if any thread is still
        // running.
        for (Thread handler : handlers) handler.join(20000);
        for (Thread handler : handlers) assertFalse(handler.isAlive());
        // The list must hold exactly 42 entries, its limit, after all 40000 inserts.
        assertEquals(42, clients.getAllConnectedPeerList().size());
    }
}
