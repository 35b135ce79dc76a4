/*
 * The first test starts a replacement server to produce one post and one ad, then plays the
 * sending peer over a loopback socket for each. It drives the app's SocketClient and AdFetchClient
 * and checks the welcome, receiving, new-video and new-ad notifications, the stored post, and the
 * rows on the notification page. A latch holds back half of the post's zip so the in-progress
 * notification can be seen before the transfer ends. The second test drives
 * StickyNotificationManager directly and checks progress, the ongoing flag and removal on
 * completion.
 */
package com.telnotia.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotia.android.HostMedia;
import com.telnotia.android.AppHarness;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.clients.AdFetchClient;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.socketComm.SocketClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReplacementServer server;

    /**
     * Only the first test starts a server, so the field is null after the other one.
     */
    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Gathers the title extra of every posted notification; a notification without a title adds
     * null.
     */
    private static List<String> titles(ShadowNotificationManager shown) {
        List<String> titles = new ArrayList<>();
        for (Notification n : shown.getAllNotifications()) titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        return titles;
    }

    /** Plays the sending peer (ClientHandler's side) for one zip, holding back its second half until go opens. */
    private static int peer(String index, JSONObject meta, File zip, CountDownLatch go) throws Exception {
        // Port 0 picks a free port, backlog 1, bound to loopback; the port is returned before
        // accept so the client can connect to it.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Try-with-resources closes both sockets after the single connection ends.
            try (ServerSocket s = socket; Socket c = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                OutputStream out = c.getOutputStream();
                // The first INDEX_REQ gets the index passed in; every later one gets empty post
                // and ad lists, so the client finds nothing further to fetch.
                String next = "INDEX:" + index;
                // Reads line commands until the stream ends or an END_CONN line arrives, flushing
                // after each line through the loop's update step.
                for (String line; (line = in.readLine()) != null && !line.startsWith("END_CONN:"); out.flush()) {
                    if (line.startsWith("CONN_CLI_REQ:")) out.write("CONN_CLI:\n".getBytes());
                    if (line.startsWith("INDEX_REQ:")) out.write((next + "\n").getBytes());
                    if (line.startsWith("INDEX_REQ:")) next = "INDEX:{\"posts\":[],\"ads\":[]}";
                    // The metadata is sent as its JSON text on one line after FILE_READY:.
                    if (line.startsWith("FILE_REQ:")) out.write(("FILE_READY:" + meta + "\n").getBytes());
                    if (line.startsWith("FILE_SEND:")) {
                        byte[] bytes = Files.readAllBytes(zip.toPath());
                        // For a 1001-byte zip the first 500 bytes go now, and the remaining 501 go
                        // after the latch opens.
                        out.write(bytes, 0, bytes.length / 2);
                        out.flush();
                        // Blocks mid-transfer so the receiving notification stays up until the
                        // test calls countDown.
                        go.await();
                        out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
                    }
                }
            } catch (Exception e) {
                // Errors are only printed; the test notices them when an await times out.
                e.printStackTrace();
            }
        }).start();
        return socket.getLocalPort();
    }

    @Test
    public void welcomePeerPostAndPeerAdAreNotifiedStoredAndListed() throws Exception {
        File data = tmp.newFolder("server");
        server = new ReplacementServer(data);
        // Writes a clip at each path so the server has one post and one ad to list.
        for (String v : new String[]{"posts/sunrise.mp4", "ads/promo.mp4"}) HostMedia.clip(new File(data, v));
        String host = "http://127.0.0.1:" + server.start(0);
        // Takes the first entry of the server's post list; its id also names the zip under posts/
        // that the fake peer sends.
        JSONObject post = new JSONArray(new String(new URL(host + "/api/v1/getposts").openStream().readAllBytes())).getJSONObject(0);
        JSONObject ad = new JSONArray(new String(new URL(host + "/api/v1/getads").openStream().readAllBytes())).getJSONObject(0);

        UnifiedActivity activity = AppHarness.start(true);
        ShadowNotificationManager shown = shadowOf(activity.getSystemService(NotificationManager.class));
        // The welcome notification is posted during start-up, before any peer exists.
        assertTrue(titles(shown).contains(activity.getString(R.string.welcome_offline)));

        CountDownLatch go = new CountDownLatch(1);
        // The index advertises only this post's id, and there are no ads.
        int port = peer("{\"posts\":[\"" + post.getString("id") + "\"],\"ads\":[]}", post, new File(data, "posts/" + post.getString("id") + ".zip"), go);
        new Thread(new SocketClient("127.0.0.1", port, activity.getApplicationContext())).start();
        // Notification id 1 carries the receive progress; the wait allows up to 10000 ms.
        assertTrue(AppHarness.await(() -> shown.getNotification(1) != null, 10000));
        assertTrue(shown.getNotification(1).extras.getString(Notification.EXTRA_TITLE).startsWith("Receiving video"));
        // Lets the peer send the second half of the zip.
        go.countDown();
        // Done when the new-video notification is posted and the progress notification with id 1
        // has been removed.
        assertTrue(AppHarness.await(() -> titles(shown).contains(activity.getString(R.string.new_offline_video_msg))
                && shown.getNotification(1) == null, 20000));
        assertEquals(1, new PostDBShim(activity).getAllUndeletedPostsSortByReceiveTime().size());

        // A latch with count 0 returns at once, so the ad zip goes out whole; the ad id is passed
        // to the client directly.
        int adPort = peer("", ad, new File(data, "ads/" + ad.getString("id") + ".zip"), new CountDownLatch(0));
        new Thread(new AdFetchClient("127.0.0.1", adPort, activity.getApplicationContext(), new ArrayList<>(List.of(ad.getString("id"))))).start();
        assertTrue(AppHarness.await(() -> titles(shown).contains("New OffLine Video ads available"), 20000));

        // Opens the profile tab and then taps the view that leads to the notification page, and
        // saves a screenshot of it.
        AppHarness.tab(activity, R.id.action_profile);
        AppHarness.tap(activity, R.id.UPrVLB7);
        AppHarness.screenshot(activity, "notifications");
        LinearLayout list = activity.findViewById(R.id.PNFnotiHolderLin);
        List<String> listed = new ArrayList<>();
        // Reads the title text of each row in the notification list.
        for (int i = 0; i < list.getChildCount(); i++) listed.add(((TextView) list.getChildAt(i).findViewById(R.id.SNVtitleView)).getText().toString());
        // Passing the listed titles as the message shows what the page held when the check fails.
        assertTrue(listed.toString(), listed.containsAll(List.of(activity.getString(R.string.welcome_offline),
                activity.getString(R.string.new_offline_video_msg), "New OffLine Video ads available")));
    }

    /** As the editor drives it while posting (UnifiedEditorFragment.extractFrames to postAfterCompression). */
    @Test
    public void postingProgressIsOnShowUntilThePostingCompletes() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager shown = shadowOf(context.getSystemService(NotificationManager.class));
        // The arguments give a tag, title and text strings, an icon, and the file name that later
        // progress calls repeat.
        StickyNotificationManager posting = new StickyNotificationManager(context, "newPost7", context.getString(R.string.posting_video),
                context.getString(R.string.dont_close_app), R.drawable.baseline_upload_24_blue, "clip.mp4");
        // Sets 25 percent; the notification below must carry that progress value.
        posting.updateProgress(25, "clip.mp4");
        Notification n = shown.getAllNotifications().get(0);
        assertEquals(25, n.extras.getInt(Notification.EXTRA_PROGRESS));
        // The ongoing flag keeps the notification from being swiped away while posting runs.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        posting.completeProgress("clip.mp4");
        // Completing the posting removes it, so no notification is left.
        assertEquals(0, shown.size());
    }
}
