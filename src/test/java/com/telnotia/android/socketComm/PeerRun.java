/*
 * Sets up one device's state, runs its app and socket server, optionally connects to a peer,
 * waits, and then prints what its feed and ads hold. The database and directories are created
 * first, then the profile keys are reset, then an own post is received through FeedPosts. An ad
 * video is copied into a per-name data folder that a ReplacementServer serves, and both host
 * settings point at that server. The active network is given internet capability before the
 * activity and the service start. Output goes to standard out as a SERVING line and, at the end, a
 * RESULT line.
 */
package com.telnotia.android.socketComm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.telnotia.android.AppHarness;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.videoPlayer.FeedPosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import server.ReplacementServer;

/**
 * One device of a run between two hosts (e.g. two network namespaces), not part of the suite:
 * -Dname=&lt;channel&gt; gives this device a post of that channel and an ad from its own replacement
 * server; it starts the app and its socket server on 51425; -Dpeer=&lt;address&gt; makes it pull
 * from the other device. After -DrunMillis it prints what its feed and ads hold.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeerRun {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Reads -Dname, with "Harbour" as the default channel name.
        String name = System.getProperty("name", "Harbour");
        new DBinitializer(app);
        new InternalFileHandler(app).createRequiredSubDirectory();
        AppHarness.resetProfileKeys();
        long now = System.currentTimeMillis();
        String own = FeedPosts.receive(app, name, name + " at dawn / dusk", now, now);

        // Each name gets its own data folder under target, so two devices run on one machine do
        // not share ads.
        File data = new File("target/peer-" + name);
        new File(data, "ads").mkdirs();
        Files.copy(FeedPosts.video().toPath(), new File(data, "ads/" + name + ".mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ReplacementServer server = new ReplacementServer(data);
        String host = "http://127.0.0.1:" + server.start(0);
        Settings.setSetting(app, SettingKey.APP_HOST, host);
        Settings.setSetting(app, SettingKey.POSTS_HOST, host);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Gives the active network the internet capability in Robolectric's ConnectivityManager.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        UnifiedActivity activity = AppHarness.start(true);
        Robolectric.buildService(SocketServerService.class).create();
        PostDBShim posts = new PostDBShim(app);
        // The result of await is ignored, so the SERVING line is printed even when no ad became
        // available within 20 s.
        AppHarness.await(() -> posts.availableAdsCount() == 1, 20000);
        System.out.println("SERVING " + name + " post " + own + " ads " + posts.getAllAdsIds());

        String peer = System.getProperty("peer", "");
        // Opens a client to the other device only when -Dpeer is given and not empty.
        if (!peer.isEmpty()) SocketClient.createNewSocketClient(peer, app);
        // Long.getLong reads the system property runMillis as a long, with 30000 ms as the default
        // wait.
        AppHarness.await(() -> false, Long.getLong("runMillis", 30000));
        AppHarness.tab(activity, R.id.action_profile);
        AppHarness.tab(activity, R.id.action_videos);
        AppHarness.await(() -> false, 2000);
        AppHarness.screenshot(activity, "peer_" + name);
        // Prints the undeleted feed posts in receive-time order and the current ad ids.
        System.out.println("RESULT " + name + " feed " + posts.getAllUndeletedPostsSortByReceiveTime() + " ads " + posts.getAllAdsIds());
        server.stop();
    }
}
