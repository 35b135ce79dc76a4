/*
 * Tests the device-to-device transfer over real loopback sockets. This app's context is the
 * pulling device, and a second context, wrapped over temporary folders, is the serving peer. A
 * test first builds the peer's files, databases and content, then starts the peer's accept loop.
 * It then prepares this device with a broadcast listener that collects announced post ids, and
 * only after that starts a client and polls for the outcome. Two more tests replace the peer with
 * a scripted socket that answers by line prefix and resets the connection at a chosen line, to
 * check how the clients record a lost peer.
 */
package com.telnotia.android.socketComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.telnotia.android.AppHarness;
import com.telnotia.android.ads.AdEngine;
import com.telnotia.android.ads.OlAds.OLAdsDownloader;
import com.telnotia.android.clients.AdFetchClient;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.connCliDB.ConnCliDBShim;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.post.Post;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.LRU;
import com.telnotia.android.utils.LocalBroadcast;
import com.telnotia.android.utils.MetaParser;
import com.telnotia.android.videoPlayer.FeedPosts;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;

/**
 * Two devices over a real socket on port 51425. This app is the device that pulls (SocketClient,
 * AdFetchClient). The other device runs in the same JVM as ClientHandler code over its own files and
 * databases, serving on 127.0.0.2, a loopback address that is not one of this host's interface
 * addresses. Its accept loop is SocketServerService's, less the IpChecker.isLocalIp check: every
 * loopback connection on one host comes from 127.0.0.1, which that check rightly refuses as the
 * device itself (a run between two network namespaces passes it; see the issue 9 report).
 */
@RunWith(RobolectricTestRunner.class)
public class PeerTransferTest {
    /**
     * Holds the peer's root folder and the ad server's data; the rule deletes both after each
     * test, and a given folder name can be made only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application context stands for this device; the peer wraps it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Whichever listening socket the test opened last, the peer's accept loop or the scripted
     * peer; tearDown closes it.
     */
    private ServerSocket peerServer;
    /**
     * HTTP server the peer downloads its ad from; set only by tests that build a peer with an ad.
     */
    private ReplacementServer appServer;

    /** The other device: the same app over its own files and databases. */
    private static class OtherDevice extends ContextWrapper {
        /**
         * Every redirected path of the peer lies under this folder, so its files and databases
         * never mix with this device's.
         */
        private final File root;

        OtherDevice(Context base, File root) {
            super(base);
            this.root = root;
        }

        /**
         * Makes the folder on each call; mkdirs does nothing when it already exists.
         */
        @Override
        public File getFilesDir() {
            File f = new File(root, "files");
            f.mkdirs();
            return f;
        }

        /**
         * Sends every database name to root/databases, so both devices can open databases of the
         * same name side by side.
         */
        @Override
        public File getDatabasePath(String name) {
            File d = new File(root, "databases");
            d.mkdirs();
            return new File(d, name);
        }

        /**
         * Returning this keeps callers that ask for the application context on the redirected
         * paths; ContextWrapper would otherwise hand back the base application.
         */
        @Override
        public Context getApplicationContext() {
            return this;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Closing the peer socket makes the blocked accept throw, which ends the accept-loop
        // thread.
        if (peerServer != null) peerServer.close();
        if (appServer != null) appServer.stop();
    }

    /**
     * The other device holds a received post and an ad it downloaded from the app's server;
     * its AdEngine is made on the main thread, as its UnifiedActivity does at start.
     */
    private Context otherDeviceWithAPostAndAnAd(String description) throws Exception {
        // newFolder fails if the folder already exists, so this builder can run at most once per
        // test.
        Context other = new OtherDevice(app, tmp.newFolder("other"));
        new DBinitializer(other);
        new InternalFileHandler(other).createRequiredSubDirectory();
        SettingKey.setDefaultValues(other);
        FeedPosts.receive(other, "Harbour", description, System.currentTimeMillis(), System.currentTimeMillis());

        // The server's data folder holds one ad video, ads/promo.mp4, copied from the feed's
        // sample video.
        File data = tmp.newFolder("server");
        new File(data, "ads").mkdirs();
        java.nio.file.Files.copy(FeedPosts.video().toPath(), new File(data, "ads/promo.mp4").toPath());
        appServer = new ReplacementServer(data);
        // start(0) binds a free port and returns it, and that port is written into APP_HOST after
        // the loopback address.
        Settings.setSetting(other, SettingKey.APP_HOST, "http://127.0.0.1:" + appServer.start(0));
        // Through Robolectric's shadows the active network is reported with the internet
        // capability before the download is triggered.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        new OLAdsDownloader(other).triggerDownload();
        // Waits up to 20 seconds for the downloaded ad to be stored; the test fails here if it
        // never arrives.
        assertTrue(AppHarness.await(() -> new PostDBShim(other).availableAdsCount() == 1, 20000));
        AdEngine.getInstance(other);
        return other;
    }

    /** SocketServerService's accept loop for the other device, on 127.0.0.2:51425. */
    private void serve(Context other) throws Exception {
        // The static client table is replaced so entries left by an earlier test do not carry
        // over.
        SocketServerService.connected_clients = new LRU(42);
        peerServer = new ServerSocket();
        // Reuse lets the fixed port be bound again while a socket from the previous test may still
        // be closing.
        peerServer.setReuseAddress(true);
        peerServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 51425));
        // One thread accepts and starts a ClientHandler thread per connection; the loop leaves
        // only when accept throws after tearDown closes the socket.
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = peerServer.accept();
                    new Thread(new ClientHandler(socket, other)).start();
                }
            } catch (Exception closed) {
                // the test is over
            }
        }).start();
    }

    /** This device, fresh, announcing what arrives into the returned list; the other device serving. */
    private List<String> thisDeviceWith(Context other) throws Exception {
        serve(other);
        // Profile keys are reset again after the peer was built, before this device's databases
        // and folders are made.
        AppHarness.resetProfileKeys();
        new DBinitializer(app);
        new InternalFileHandler(app).createRequiredSubDirectory();
        SettingKey.setDefaultValues(app);
        List<String> announced = new ArrayList<>();
        // Each value broadcast to this receiver is appended; in the first test that is the id of
        // the arriving post.
        new LocalBroadcast(app) {
            @Override
            public void onReceiveInterface(String key, String value) {
                announced.add(value);
            }
        }.createLocalBroadcastReceiver("new_post", "new_post_key");
        return announced;
    }

    @Test
    public void postAndAdHeldByThePeerArriveCheckedAndThePostIsAnnounced() throws Exception {
        // Both resets run before the peer is built, so the peer is set up from reset state.
        AppHarness.resetProfileKeys();
        AppHarness.resetContextSingletons();
        Context other = otherDeviceWithAPostAndAnAd("Boats at dawn / dusk");
        // Ids are read on the peer's side so the arrival on this device can be matched against
        // them.
        String postId = new Post(other).getDownloadedPost().get(0);
        String adId = new PostDBShim(other).getAllAdsIds().get(0);
        List<String> announced = thisDeviceWith(other);

        // Only the address is passed; the outcome is polled for afterwards.
        SocketClient.createNewSocketClient("127.0.0.2", app);

        PostDBShim posts = new PostDBShim(app);
        // Both must hold within 20 seconds: the post was announced and exactly one ad was stored.
        assertTrue(AppHarness.await(() -> announced.contains(postId) && posts.availableAdsCount() == 1, 20000));
        assertTrue(posts.getAllUndeletedPostsSortByReceiveTime().contains(postId));
        // The description, with its slash and spaces, must survive the transfer unchanged.
        assertEquals("Boats at dawn / dusk", new MetaParser(new Post(app).getMetaJSON(postId)).getPostDescription());
        InternalFileHandler ifh = new InternalFileHandler(app);
        // The video file under the post's download folder must have exactly the sample video's
        // byte length.
        assertEquals(FeedPosts.video().length(), ifh.getFileSize(ifh.DIR_DOWNLOAD + "/" + postId, "v.mp4"));
        assertEquals(adId, posts.getAllAdsIds().get(0));
        // The ad file is stored in a folder named by its id, under a file name equal to that id.
        assertTrue(ifh.isExists(ifh.DIR_ADS + "/" + adId, adId));
    }

    @Test
    public void postChangedAfterSigningIsRefusedAndTheConnectionEnds() throws Exception {
        AppHarness.resetProfileKeys();
        AppHarness.resetContextSingletons();
        Context other = new OtherDevice(app, tmp.newFolder("other"));
        new DBinitializer(other);
        InternalFileHandler theirs = new InternalFileHandler(other);
        theirs.createRequiredSubDirectory();
        String postId = FeedPosts.receive(other, "Harbour", "Boats at dawn", 1, 1);
        String dir = theirs.DIR_DOWNLOAD + "/" + postId;
        // The post's JSON file is rewritten after it was stored, Boats becoming Ships, so its
        // content no longer matches what was signed.
        theirs.writeToFile(dir, postId, theirs.readFromTextFile(dir, postId).replace("Boats", "Ships"));
        AdEngine.getInstance(other);
        List<String> announced = thisDeviceWith(other);

        SocketClient.createNewSocketClient("127.0.0.2", app);

        ConnCliDBShim conns = new ConnCliDBShim(app);
        // The client's row for the peer must reach disconnected within 20 seconds.
        assertTrue(AppHarness.await(() -> conns.getStatus("127.0.0.2", "SocketClient").equals("disconnected"), 20000));
        // Nothing announced, nothing in the database and no post on disk shows the post was
        // refused whole, not partly kept.
        assertTrue(announced.isEmpty());
        assertFalse(new PostDBShim(app).isPostExists(postId));
        assertFalse(new Post(app).isPostExist(postId));
    }

    /**
     * A peer on a free loopback port: it answers each line that starts with a key of replies, and
     * on a line starting with dropAt sends a few bytes and resets the connection.
     */
    private int droppingPeer(Map<String, String> replies, String dropAt) throws Exception {
        // Port 0 picks a free port, and a backlog of one is enough for the single client.
        peerServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = peerServer.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String line; (line = in.readLine()) != null; ) {
                    // Every key that prefixes the line sends its reply, so one line can draw more
                    // than one answer.
                    for (Map.Entry<String, String> r : replies.entrySet())
                        if (line.startsWith(r.getKey())) s.getOutputStream().write((r.getValue() + "\n").getBytes());
                    // The drop check follows the replies, so a line that matches both a key and
                    // dropAt is answered before the drop.
                    if (line.startsWith(dropAt)) {
                        s.getOutputStream().write(new byte[10]);
                        // Linger on with a zero timeout makes the close send a reset instead of an
                        // orderly end, so the client sees a broken stream.
                        s.setSoLinger(true, 0);
                        // Returning leaves try-with-resources, which closes the socket and sends
                        // that reset.
                        return;
                    }
                }
            } catch (Exception closed) {
                // the test is over
            }
        }).start();
        return peerServer.getLocalPort();
    }

    private void freshDevice() {
        AppHarness.resetProfileKeys();
        new DBinitializer(app);
        new InternalFileHandler(app).createRequiredSubDirectory();
    }

    @Test
    public void aPeerLostMidPostIsRecordedDisconnectedAndThePostIsAskedForAgainLater() throws Exception {
        freshDevice();
        // Scripted exchange: the handshake is answered with an index listing p1, and a request for
        // p1 gets a promise of 1000 bytes. When the client asks to send, the peer writes only 10
        // bytes and resets.
        int port = droppingPeer(Map.of("CONN_CLI_REQ:", "INDEX:{\"posts\":[\"p1\"],\"ads\":[]}",
                "FILE_REQ:p1", "FILE_READY:{\"id\":\"p1\",\"size\":\"1000\",\"filehash\":\"x\"}"), "FILE_SEND:");

        // run is called on the test thread, so it has returned before any assertion.
        new SocketClient("127.0.0.1", port, app).run();

        assertEquals("disconnected", new ConnCliDBShim(app).getStatus("127.0.0.1", "SocketClient"));
        // p1 is neither recorded in history nor left marked downloading, which leaves it free to
        // be asked for on a later connection.
        assertFalse(new PostHistoryDBShim(app).is_exist_post("p1"));
        assertFalse(new Post(app).isPostDownloading("p1"));
    }

    @Test
    public void anAdPeerLostAfterTheHandshakeIsRecordedDisconnected() throws Exception {
        freshDevice();
        // With no replies, the handshake line itself triggers the drop, so the reset comes before
        // any answer.
        int port = droppingPeer(Map.of(), "CONN_CLI_REQ:");

        new AdFetchClient("127.0.0.1", port, app, new ArrayList<>()).run();

        assertEquals("disconnected", new ConnCliDBShim(app).getStatus("127.0.0.1", "AdFetchClient"));
    }
}
