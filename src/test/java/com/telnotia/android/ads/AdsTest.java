/*
 * Tests ads in the feed against a ReplacementServer that serves offline ads from ads/ and posts
 * from posts/, with the app started by AppHarness and pointed at it. Playback is simulated:
 * prepared registers a 1 s media entry, prepares a MediaPlayer and calls the VideoView's
 * onPrepared listener itself. The ad screen is then read from the latest PopupWindow. Some tests
 * set the Meta and AdMob weights to 0 and move resumeTS back to choose whether and which ad shows.
 * The last two tests cover ad clean-up and the body of the getads request.
 */
package com.telnotia.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.telnotia.android.HostMedia;
import com.telnotia.android.AppHarness;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.db.viewDB.ViewDBShim;
import com.telnotia.android.ads.OlAds.OLAdsDownloader;
import com.telnotia.android.ads.OlAds.OlAdsSyncUp;
import com.telnotia.android.cleanUp.CleanUp;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.settings.SettingKey;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ReplacementServer;

/** Ads in the feed, with the replacement server (stubs/server) handing out the offline ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * A fresh folder for each test holds the server's data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by startWithServer and shared by the helpers and tearDown.
     */
    private ReplacementServer server;
    private SettingDBShim settings;
    private File data;
    private String host;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Starts the server with the given videos (under ads/ or posts/), then the app pointed at it. */
    private UnifiedActivity startWithServer(String... videos) throws Exception {
        data = tmp.newFolder("server");
        server = new ReplacementServer(data);
        // Clips are written before the server starts, one per given path, for example
        // ads/promo.mp4.
        for (String v : videos) HostMedia.clip(new File(data, v));
        host = "http://127.0.0.1:" + server.start(0);
        Context ctx = RuntimeEnvironment.getApplication();
        new DBinitializer(ctx);
        settings = new SettingDBShim(ctx);
        settings.setSetting(SettingKey.APP_HOST, host);
        settings.setSetting(SettingKey.POSTS_HOST, host);
        // The host settings are written before the app starts, so its first requests go to this
        // server.
        return AppHarness.start(true);
    }

    private static VideoView feed(UnifiedActivity activity) {
        // Waits up to 30 s for the feed's video view to exist.
        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.shortsVideoView) != null, 30000));
        return activity.findViewById(R.id.shortsVideoView);
    }

    /** The host's player prepares a video, as VideoView would report it. */
    private static void prepared(VideoView video) throws Exception {
        String path = shadowOf(video).getVideoPath();
        // MediaInfo(1000, 0) gives the video a 1000 ms duration with no preparation delay, so
        // prepare() succeeds for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        // Calls the listener the app installed on the VideoView, then idles so the work it posts
        // runs.
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        AppHarness.idle();
    }

    private static PopupWindow popup() {
        // The most recent popup the app has shown, or null if there has been none.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void resumedLongAgo() {
        // Moves the last resume 211 s back. The first test shows an ad appears only after this,
        // not right after a fresh start.
        settings.setSetting("resumeTS", String.valueOf(System.currentTimeMillis() - 211000));
    }

    @Test
    public void offlineAdInTheFeedCountsDownToSkipAndItsViewIsRecordedSigned() throws Exception {
        UnifiedActivity activity = startWithServer("ads/promo.mp4", "posts/sunrise.mp4");
        PostDBShim posts = new PostDBShim(activity);
        assertTrue(AppHarness.await(() -> posts.availableAdsCount() == 1, 30000));
        // Both network providers weigh 0, so the offline ad is the one that can show.
        settings.setSetting("MetaAdpriority", "0");
        settings.setSetting("AdMobpriority", "0");
        VideoView feed = feed(activity);
        prepared(feed);
        assertNull("no ad just after a resume", popup());

        resumedLongAgo();
        prepared(feed);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        View ad = popup.getContentView();
        // The ad's own VideoView is the first child of FSAadHolder, and preparing it starts the
        // skip countdown.
        prepared((VideoView) ((ViewGroup) ad.findViewById(R.id.FSAadHolder)).getChildAt(0));
        assertEquals("3", ((TextView) ad.findViewById(R.id.FSAskipText)).getText().toString().trim());
        assertEquals(View.GONE, ad.findViewById(R.id.FSAskipBtn).getVisibility());
        AppHarness.screenshot(ad, "ad_countdown");
        // Each round sleeps 1 s of real time and advances the main looper by 1 s, so the countdown
        // reaches zero after three rounds.
        for (int s = 0; s < 3; s++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, ad.findViewById(R.id.FSAskipBtn).getVisibility());
        AppHarness.screenshot(ad, "ad_skip");
        ad.findViewById(R.id.FSAskipBtn).performClick();
        assertFalse(popup.isShowing());
        assertFalse(AdEngine.isAdPlaying);

        // The oldest ad view must name the ad, have type ad, carry a signature that validates
        // against its pubk, and have raised the ad's history count to 1.
        JSONObject view = new JSONArray(new ViewDBShim(activity).getOlderNAdViewsJson(10)).getJSONObject(0);
        assertEquals(posts.getAllAdsIds().get(0), view.getString("post"));
        assertEquals("ad", view.getString("type"));
        assertTrue(new Profile(activity).validateMessage(view.getJSONObject("sign").toString(), view.getString("pubk")));
        assertEquals("seen", 1L, (long) new PostHistoryDBShim(activity).get_post_history(view.getString("post")).times_used);

        prepared(feed);
        // assertSame shows no new popup was created: the latest one is still the closed ad.
        assertSame("the next ad waits for the interval", popup, popup());
    }

    @Test
    public void whenEveryReadyProviderWeighsZeroNoAdShowsAndTheFeedPlaysOn() throws Exception {
        // No ad videos are served, so only the network providers could show an ad.
        UnifiedActivity activity = startWithServer("posts/sunrise.mp4");
        settings.setSetting("MetaAdpriority", "0");
        settings.setSetting("AdMobpriority", "0");
        resumedLongAgo();
        prepared(feed(activity));
        assertFalse(AdEngine.isAdPlaying);
        // With every weight at 0, the last-shown time stays "0".
        assertEquals("0", settings.getSetting(AdsSettingKey.LAST_AD_SHOWN_TS_MS));

        // Each provider is weighed 1 in turn and then reset, along with the last-shown time, so
        // both are tried from the same state. An attempt sets the time above 0 even though no ad
        // plays.
        for (String provider : new String[]{"AdMobpriority", "MetaAdpriority"}) {
            settings.setSetting(provider, "1");
            prepared(feed(activity));
            assertFalse(AdEngine.isAdPlaying);
            assertTrue(provider, Long.parseLong(settings.getSetting(AdsSettingKey.LAST_AD_SHOWN_TS_MS)) > 0);
            settings.setSetting(provider, "0");
            settings.setSetting(AdsSettingKey.LAST_AD_SHOWN_TS_MS, "0");
        }
    }

    @Test
    public void anOfflineAdThatFailsToPlayClosesAndTheFeedPlaysOn() throws Exception {
        UnifiedActivity activity = startWithServer("ads/promo.mp4", "posts/sunrise.mp4");
        assertTrue(AppHarness.await(() -> new PostDBShim(activity).availableAdsCount() == 1, 30000));
        settings.setSetting("MetaAdpriority", "0");
        settings.setSetting("AdMobpriority", "0");
        resumedLongAgo();
        prepared(feed(activity));
        VideoView ad = (VideoView) ((ViewGroup) popup().getContentView().findViewById(R.id.FSAadHolder)).getChildAt(0);
        // Reports a playback error on the ad's video, which must close the popup and clear
        // isAdPlaying.
        shadowOf(ad).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AppHarness.idle();
        assertFalse(popup().isShowing());
        assertFalse(AdEngine.isAdPlaying);
    }

    @Test
    public void adsCleanupDropsExpiredAdsAndTheExcessSeenOnesFirst() throws Exception {
        UnifiedActivity activity = startWithServer("ads/a.mp4", "ads/b.mp4", "ads/c.mp4");
        PostDBShim posts = new PostDBShim(activity);
        assertTrue(AppHarness.await(() -> posts.availableAdsCount() == 3, 45000));
        PostHistoryDBShim history = new PostHistoryDBShim(activity);
        List<String> byAge = new ArrayList<>(posts.getAllAdsIds());
        // Sorts the three ads by receive time to name them oldest, middle and newest.
        byAge.sort(Comparator.comparingLong(id -> history.get_post_history(id).receive_ts));
        String oldest = byAge.get(0), middle = byAge.get(1), newest = byAge.get(2);
        history.updatePost(newest, "");
        // 31L keeps the product a long: 31 * 86400000 = 2678400000 ms, which is more than int can
        // hold. The server's zip for middle thus looks 31 days old.
        assertTrue(new File(data, "ads/" + middle + ".zip").setLastModified(System.currentTimeMillis() - 31L * 86400000));
        // Syncing middle brings its server state into adSync.json, which the clean-up reads.
        new OlAdsSyncUp(activity).adSyncUp(host, middle);
        InternalFileHandler ifh = new InternalFileHandler(activity);
        assertTrue(AppHarness.await(() -> ifh.isExists(ifh.DIR_ADS + "/" + middle, "adSync.json"), 30000));
        // Retention is cut to 2, so the clean-up has to remove something.
        settings.setSetting(AdsSettingKey.MAX_NUMBER_OF_OLADS_TO_RETAIN, "2");

        new CleanUp(activity).cleanUpOlAds();
        // Only oldest is left, and the folders of the two removed ads are deleted as well.
        assertEquals(List.of(oldest), posts.getAllAdsIds());
        assertFalse(new File(ifh.internalStorageDir, ifh.DIR_ADS + "/" + newest).exists());
        assertFalse(new File(ifh.internalStorageDir, ifh.DIR_ADS + "/" + middle).exists());
    }

    @Test
    public void adsAreAskedForWithTheAppTagsAsAJsonList() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on a server thread, so request bodies go into a CopyOnWriteArrayList
        // that the test thread reads. The 2 in sendResponseHeaders is the length of the "[]" body.
        http.createContext("/api/v1/getads", ex -> {
            asked.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        http.start();
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            new DBinitializer(ctx);
            new SettingDBShim(ctx).setSetting(SettingKey.APP_HOST, "http://127.0.0.1:" + http.getAddress().getPort());
            new OLAdsDownloader(ctx).triggerDownload();
            assertTrue(AppHarness.await(() -> !asked.isEmpty(), 20000));
        } finally {
            // Stopped in finally so a failed wait does not leave the port bound.
            http.stop(0);
        }
        // The tags must arrive as a JSON list in exactly this order.
        assertTrue(asked.get(0), asked.get(0).contains("\"tags\":[\"trekking\",\"offlineApp\",\"App\"]"));
    }
}
