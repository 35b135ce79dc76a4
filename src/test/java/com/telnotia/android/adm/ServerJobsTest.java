/*
 * Runs each server job of the app against a ReplacementServer on a free loopback port, with its
 * files kept in a fresh temporary folder. setUp prepares the databases, storage directories,
 * default settings and the cleared profile key caches. startServer then points both host settings
 * at the server. Jobs run off the main thread, so each test triggers one and then calls await,
 * which polls a condition while draining the main looper. Results are read back from the app's
 * databases and files and from the server's data folder, such as received.json and posts/<id>.zip.
 */
package com.telnotia.android.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.telnotia.android.HostMedia;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.adm.data.ContSyncData;
import com.telnotia.android.ads.OlAds.OLAdsDownloader;
import com.telnotia.android.ads.OlAds.OlAdsSyncUp;
import com.telnotia.android.ads.OlAds.parser.AdSyncPaser;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.likeDB.LikeDBShim;
import com.telnotia.android.db.postDB.PostDBManager;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.reportDB.ReportDBShim;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.interactions.LikesDislikes;
import com.telnotia.android.post.ContSyncStore;
import com.telnotia.android.post.Post;
import com.telnotia.android.post.PostOnlineDownloaderShim;
import com.telnotia.android.post.PostUploaderTask;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.reportPost.ReportPost;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.MetaParser;
import com.telnotia.android.utils.TextCompressor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** Each server job of the app against the replacement server (stubs/server) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Creates a new folder for each test and deletes it afterwards, so server data never carries
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context ctx;
    private InternalFileHandler ifh;
    /**
     * Root of the server's files; tests put videos, received.json or settings.json here.
     */
    private File data;
    private ReplacementServer server;
    private String host;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        new DBinitializer(ctx);
        ifh = new InternalFileHandler(ctx);
        ifh.createRequiredSubDirectory();
        SettingKey.setDefaultValues(ctx);
        data = tmp.newFolder("server");
        // Profile keeps its keys in statics, while each test has a new profile.
        for (String key : new String[]{"publicKeyBase64", "privateKeyBase64"}) {
            Field cache = Profile.class.getDeclaredField(key);
            cache.setAccessible(true);
            // Each field gets the value its name selects: the public-key cache an empty string,
            // the private-key cache null.
            cache.set(null, key.startsWith("public") ? "" : null);
        }
    }

    @After
    public void tearDown() {
        // Tests that never call startServer leave server null.
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        server = new ReplacementServer(data);
        // start(0) lets the server pick a free port, and the URL is built from the port it
        // returns.
        host = "http://127.0.0.1:" + server.start(0);
        Settings.setSetting(ctx, SettingKey.APP_HOST, host);
        Settings.setSetting(ctx, SettingKey.POSTS_HOST, host);
    }

    /**
     * Checks the condition before each 50 ms sleep and idles the main looper each round, so
     * callbacks posted by background jobs run. It fails with "timed out" after 45 s.
     */
    private void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 45000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Writes a 1 s test clip from HostMedia under the server's data folder, for example
     * posts/sunrise.mp4.
     */
    private void video(String dir, String name) throws Exception {
        HostMedia.clip(new File(data, dir + "/" + name));
    }

    @Test
    public void postPutOnTheServerIsDownloadedOnline() throws Exception {
        startServer();
        video("posts", "sunrise.mp4");
        PostOnlineDownloaderShim.sync_posts(ctx);
        PostDBShim posts = new PostDBShim(ctx);
        await(() -> posts.getAllDownloadedPostsSortByReceiveTimeASC().size() == 1);
        String id = posts.getAllDownloadedPostsSortByReceiveTimeASC().get(0);
        // The downloaded post's id is also the name of the zip the server holds for it.
        assertTrue(new File(data, "posts/" + id + ".zip").isFile());
        assertEquals("sunrise", new MetaParser(new Post(ctx).getMetaJSON(id)).getPostDescription());
        // The download also leaves the last known latitude and longitude in settings.
        assertEquals("22.7", new SettingDBShim(ctx).getSetting("location_last_known_lat"));
        assertEquals("88.7", new SettingDBShim(ctx).getSetting("location_last_known_lon"));
    }

    @Test
    public void likeAndReportReachTheServerThroughCflvUpdAndAreMarkedSynced() throws Exception {
        startServer();
        LikesDislikes.getInstance(ctx).performLikeDislike("post1", "like");
        new ReportPost(ctx).saveNewReportToDB("post1", "spam", "ads", "other");
        new CflvSyncUp(ctx).cflvSyncUp(host);
        await(() -> new LikeDBShim(ctx).getAllUnsyncLikeDislike().isEmpty() && new ReportDBShim(ctx).getAllUnsyncReport().isEmpty());
        JSONObject got = new JSONObject(new String(Files.readAllBytes(new File(data, "received.json").toPath())));
        String me = new Profile(ctx).getPubKfromStorageB64x();
        // received.json nests likes by post id, then by the liker's public key, and t is 1 for
        // this like.
        assertEquals(1, got.getJSONObject("likes").getJSONObject("post1").getJSONObject(me).getInt("t"));
        // Under reports, post1 counts one report.
        assertEquals(1, got.getJSONObject("reports").getInt("post1"));
    }

    @Test
    public void channelDescriptionsWithQuotesAndLineBreaksStillSync() throws Exception {
        startServer();
        new Profile(ctx).setChannelDescription("Rivers \"and\" hills\nat dawn");
        // The downloaded meta of post3 puts quotes and a line break in the channel description,
        // like the own description set just above.
        ifh.writeToFile(ifh.DIR_DOWNLOAD + "/post3", "post3", new JSONObject().put("channel_id", "other")
                .put("channel_description", "Say \"hi\"\nand wave").put("post_date", 1).toString());
        PostDBManager db = new PostDBManager(ctx);
        db.open();
        // Recorded as an OnlineDownloaded post so the report on post3 has a post row.
        db.insert1PostOnReceive("post3", "", "", "", "1", "Shorts", "", "OnlineDownloaded", "100");
        db.close();
        new ReportPost(ctx).saveNewReportToDB("post3", "spam", "ads", "other");
        new CflvSyncUp(ctx).cflvSyncUp(host);
        await(() -> new ReportDBShim(ctx).getAllUnsyncReport().isEmpty());
        JSONObject got = new JSONObject(new String(Files.readAllBytes(new File(data, "received.json").toPath())));
        // chs maps a post id to its channel id, so the report went through with the right channel
        // despite the quoted, multi-line descriptions.
        assertEquals("other", got.getJSONObject("chs").getString("post3"));
    }

    @Test
    public void uploadToAServerThatNeverAnswersEnds() throws Exception {
        // Backlog 1 on a socket that never answers. The upload must finish within the 30 s bound
        // on get, or a TimeoutException fails the test.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/api/v1/upload";
            new PostUploaderTask().execute(tmp.newFile("p.zip").getPath(), url).get(30, TimeUnit.SECONDS);
        }
    }

    @Test
    public void contSyncCountersShowOnThePost() throws Exception {
        // Seeded before startServer with two likers (a, b) and one views entry, so post2 is
        // expected to show likeCnt 2, viewCnt 5 and watchTimeMs 9000.
        Files.write(new File(data, "received.json").toPath(), ("{\"likes\":{\"post2\":{\"a\":{\"t\":1,\"ts\":1},\"b\":{\"t\":1,\"ts\":1}}},"
                + "\"views\":{\"post2\":{\"vc\":5,\"wh\":9000}}}").getBytes());
        startServer();
        // Gives post2 a download folder, where contSync.json is later expected.
        new File(ifh.internalStorageDir, ifh.DIR_DOWNLOAD + "/post2").mkdirs();
        new ContentSyncUp(ctx).triggerContentSyncUp(host);
        await(() -> ContSyncStore.getInstance().get("post2") != null);
        ContSyncData counters = ContSyncStore.getInstance().get("post2");
        assertEquals(2, counters.likeCnt);
        assertEquals(5, counters.viewCnt);
        assertEquals(9000, counters.watchTimeMs);
        assertTrue(ifh.isExists(ifh.DIR_DOWNLOAD + "/post2", "contSync.json"));
    }

    @Test
    public void ownPostMarkedForUploadByContSyncReachesTheServer() throws Exception {
        startServer();
        String me = new Profile(ctx).getPubKfromStorageB64x();
        String meta = JsonSign.signJson(ctx, 3, new JSONObject().put("channel_id", me).put("post_description", "mine").toString());
        // The signature's msg field serves as the post id, the folder name and the zip name on the
        // server.
        String id = new JSONObject(meta).getJSONObject("sign").getString("msg");
        ifh.writeToFile(ifh.DIR_POST + "/" + id, id, meta);
        PostDBManager db = new PostDBManager(ctx);
        db.open();
        // Stored with the own public key as channel and state posted, as the test's own post.
        db.insert1PostOnReceive(id, "mine", me, "", "1", "Shorts", "", "posted", "100");
        db.close();
        new ContentSyncUp(ctx).triggerContentSyncUp(host);
        // Passes once the server holds the uploaded zip.
        await(() -> new File(data, "posts/" + id + ".zip").isFile());
    }

    @Test
    public void serverAdArrivesIsStoredAndAdSynced() throws Exception {
        startServer();
        video("ads", "promo.mp4");
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        // Gives the active network the internet capability, so code that checks for an
        // internet-capable network finds one.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        new OLAdsDownloader(ctx).triggerDownload();
        PostDBShim posts = new PostDBShim(ctx);
        await(() -> posts.availableAdsCount() == 1);
        String id = posts.getAllAdsIds().get(0);
        assertTrue(ifh.isExists(ifh.DIR_ADS + "/" + id, id));
        new OlAdsSyncUp(ctx).triggerOlAdsSyncUp(host);
        await(() -> ifh.isExists(ifh.DIR_ADS + "/" + id, "adSync.json"));
        // The adSync.json stored by the sync-up parses to 1000 remaining views.
        assertEquals(1000, AdSyncPaser.parseFromJson(ifh.readFromTextFile(ifh.DIR_ADS + "/" + id, "adSync.json")).remainingViews);
    }

    @Test
    public void genSyncFromTheStartWritesASettingOncePerInterval() throws Exception {
        Files.write(new File(data, "settings.json").toPath(), "{\"maxNumberOfOlAdsToRetain\":\"9\"}".getBytes());
        startServer();
        // Granting all four permissions before setup lets the activity go on to its start-up work
        // instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.NEARBY_WIFI_DEVICES);
        Robolectric.buildActivity(UnifiedActivity.class).setup();
        SettingDBShim settings = new SettingDBShim(ctx);
        // The first genSync from the start copies the server's value 9 into settings.
        await(() -> settings.getSetting("maxNumberOfOlAdsToRetain").equals("9"));
        // Changing the value locally and triggering again shows whether a second sync runs. The
        // value stays 5 because no new write happens within the interval.
        settings.setSetting("maxNumberOfOlAdsToRetain", "5");
        SyncTrigger.trigger(ctx);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", settings.getSetting("maxNumberOfOlAdsToRetain"));
    }

    @Test
    public void genSyncReplyChangedAfterSigningIsRefused() throws Exception {
        Files.write(new File(data, "settings.json").toPath(), "{\"maxNumberOfOlAdsToRetain\":\"9\"}".getBytes());
        startServer();
        // Fetches a real genSync reply directly, without going through the app.
        HttpURLConnection post = (HttpURLConnection) new URL(host + "/api/v1/genSync").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("{}".getBytes());
        String reply = new String(post.getInputStream().readAllBytes());
        // Decompresses cdata, changes the value 9 to 99, recompresses it and keeps the original
        // signature, so the content no longer matches what was signed.
        String data99 = TextCompressor.decompress(new JSONObject(reply).getString("cdata")).replace("\"9\"", "\"99\"");
        String forged = new JSONObject(reply).put("cdata", TextCompressor.compress(data99)).toString();
        SettingDBShim settings = new SettingDBShim(ctx);
        new GeneralSyncUp(ctx).processGenSyncResRouter(forged);
        // The forged reply runs first and writes nothing, so the 9 checked afterwards can only
        // come from the genuine reply.
        assertEquals("", settings.getSetting("maxNumberOfOlAdsToRetain"));
        new GeneralSyncUp(ctx).processGenSyncResRouter(reply);
        assertEquals("9", settings.getSetting("maxNumberOfOlAdsToRetain"));
    }
}
