/*
 * Presses every button of the in-app test page against a local ReplacementServer and checks what
 * each routine prints, or the state it leaves behind. Setup seeds an own post through
 * ProfilePostsGalleryFragmentTest.ownPost, points both host settings at the server, and stores a
 * frame file, view analytics and an ad limit that later buttons use. The buttons are pressed in
 * one fixed order because state carries from one to the next. For example, the clip is moved into
 * the server's posts folder only after prTestBtn5 has run and no post has been downloaded yet. run
 * returns only the lines added since it was called.
 */
package com.telnotia.android.profile.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnotia.android.HostMedia;
import com.telnotia.android.AppHarness;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.ads.AdsSettingKey;
import com.telnotia.android.analytics.ViewAnalytics;
import com.telnotia.android.db.postDB.PostDBManager;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.db.viewcDB.ViewcDBShim;
import com.telnotia.android.file.ExternalFileHandler;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.settings.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePostTestFragmentTest {
    /**
     * Gives each run a fresh folder that is deleted afterwards; it serves as the server's data
     * root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * activity and out are set inside the test before the first run call; run dereferences both.
     */
    private UnifiedActivity activity;
    private LinearLayout out;

    /** Taps a button of the test page and gives the lines it printed into the output view. */
    private List<String> run(int button) {
        // Counts the children before the tap, so only lines appended by this tap are collected.
        int from = out.getChildCount();
        AppHarness.tap(activity, button);
        // A condition that never holds turns await into a fixed 200 ms wait, which gives
        // background routines time to post their lines; slower effects are checked with their own
        // awaits further on.
        AppHarness.await(() -> false, 200);
        List<String> lines = new ArrayList<>();
        // Every child of the output view is cast to TextView, so a child of any other type would
        // throw.
        for (int i = from; i < out.getChildCount(); i++) lines.add(((TextView) out.getChildAt(i)).getText().toString());
        return lines;
    }

    /**
     * Throws on an empty list, so it is used only where a routine is expected to print at least
     * one line.
     */
    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    @Test
    public void everyButtonOfTheTestPageRunsItsRoutine() throws Exception {
        File data = tmp.newFolder("server");
        // The clip is written at the server root, outside posts/, so the server offers no post
        // until it is moved there.
        File video = HostMedia.clip(new File(data, "harbour.mp4"));
        ReplacementServer server = new ReplacementServer(data);
        // start(0) lets the system choose a free port and returns it, and the host URL is built
        // from that port.
        String host = "http://127.0.0.1:" + server.start(0);
        try {
            String id = ProfilePostsGalleryFragmentTest.ownPost("river at dusk");
            Context ctx = RuntimeEnvironment.getApplication();
            Settings.setSetting(ctx, SettingKey.POSTS_HOST, host);
            Settings.setSetting(ctx, SettingKey.APP_HOST, host);
            // Keeps at most one ad, which is why the cleanup routine leaves exactly one of the two
            // ads inserted later.
            Settings.setSetting(ctx, "maxNumberOfOlAdsToRetain", "1");
            // Seeds view analytics for the post and lowers the update threshold to 1, so the view
            // routine has data for this post, as checked with getOlderNViewcsJson near the end.
            ViewAnalytics.addNewViewAnalytics(ctx, id, "5", "shorts");
            Settings.setSetting(ctx, SettingKey.MIN_SHORTS_VIEWS_TO_UPDATE, "1");
            InternalFileHandler ifh = new InternalFileHandler(ctx);
            // A frame file under DIR_POSTING/_frames that prTestBtn2 must delete.
            ifh.writeToFile(ifh.DIR_POSTING + "/_frames", "f1.jpg", "frame");
            PostDBShim posts = new PostDBShim(ctx);

            activity = AppHarness.start(true);
            AppHarness.tab(activity, R.id.action_profile);
            AppHarness.tap(activity, R.id.UPrVLB6);
            out = activity.findViewById(R.id.TestOutPutView);

            List<String> enc = run(R.id.prTestBtn);
            assertTrue(enc.contains("\tENC_DEC \tpassed:10/10"));
            assertEquals("\tENCX_TEST \tpassed:10/10", last(enc));
            ((ScrollView) out.getParent().getParent()).scrollTo(0, out.getTop());
            AppHarness.screenshot(activity, "profile_test_output");
            assertEquals("TEST SUITE CryptoTest", last(run(R.id.prTestBtn1)));
            run(R.id.prTestBtn2);
            assertFalse(ifh.isExists(ifh.DIR_POSTING + "/_frames", "f1.jpg"));
            // Sets resumeTS 300000 ms, that is five minutes, in the past; after prTestBtn3 runs,
            // the last-ad-shown timestamp must be positive.
            Settings.setSetting(ctx, "resumeTS", String.valueOf(System.currentTimeMillis() - 300000));
            run(R.id.prTestBtn3);
            assertTrue(Long.parseLong(Settings.getSetting(ctx, AdsSettingKey.LAST_AD_SHOWN_TS_MS, "0")) > 0);
            assertEquals("EncDecF \tpassed:100/100", last(run(R.id.prTestBtn4)));
            assertEquals(4, run(R.id.prTestBtn5).size());
            assertTrue(posts.getAllDownloadedPostsSortByReceiveTimeASC().isEmpty());
            // renameTo moves the clip into posts/, so the server now has a post for prTestBtn6 to
            // fetch; the download then gets up to 20 s to arrive in the database.
            assertTrue(video.renameTo(new File(data, "posts/harbour.mp4")));
            assertEquals("getPostsMeta called!", last(run(R.id.prTestBtn6)));
            assertTrue(AppHarness.await(() -> posts.getAllDownloadedPostsSortByReceiveTimeASC().size() == 1, 20000));
            assertEquals("isExported:true", last(run(R.id.prTestBtn7)));
            // The export must leave a non-empty <id>.zip in the external pictures directory.
            assertTrue(new File(ExternalFileHandler.getPictureDirectory(), id + ".zip").length() > 0);
            assertEquals("ip 10.8.55.11 isLocal:false", last(run(R.id.prTestBtn8)));
            assertTrue(last(run(R.id.prTestBtnPostUpload)).startsWith("Uploading post : " + id + ".zip"));
            // The upload must place <id>.zip in the server's posts folder within 10 s.
            assertTrue(AppHarness.await(() -> new File(data, "posts/" + id + ".zip").isFile(), 10000));
            assertEquals(200, run(R.id.prTestBtnNumUtil).size());
            run(R.id.prTestBtnFullScr);
            PopupWindow full = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(full.isShowing());
            AppHarness.screenshot(full.getContentView().getRootView(), "profile_test_fullscreen");
            full.dismiss();
            assertEquals("total:250 sucess:250 fail:0", last(run(R.id.prTestBtnBase64)));
            // Inserts two ads directly with type ad_shorts and a history entry of type ad. With a
            // limit of one, the cleanup routine must leave one ad, and the delete-ads routine must
            // leave none.
            PostDBManager db = new PostDBManager(ctx);
            db.open();
            for (String ad : new String[]{"ad1", "ad2"}) {
                db.insert1PostOnReceive(ad, "", "adm", "", String.valueOf(System.currentTimeMillis()), "ad_shorts", "1", "OnlineDownloaded", "90");
                new PostHistoryDBShim(ctx).addNewPost(ad, "ad");
            }
            db.close();
            run(R.id.prTestBtnAdsCleanup);
            assertEquals(1, posts.getAllAdsIds().size());
            run(R.id.prTestBtnDelAds);
            assertTrue(posts.getAllAdsIds().isEmpty());
            assertEquals("success:90/90", last(run(R.id.prTestBtnTextCompress)));
            // This routine and the performance routine below must print nothing.
            assertTrue(run(R.id.prTestBtnAdmCryptoLocal).isEmpty());
            assertEquals("cliSign&Verify TEST passed:500/500", last(run(R.id.prTestBtnAdmCrypto)));
            assertEquals("passed:200/200", last(run(R.id.prTestJsonSort)));
            run(R.id.prTestViewCUtil);
            assertTrue(new ViewcDBShim(ctx).getOlderNViewcsJson(10).contains(id));
            assertEquals(11, run(R.id.prTestLocale).size());
            assertTrue(run(R.id.prTestPerform).isEmpty());
            assertEquals("sample data: sample data ", last(run(R.id.prTestBtn42)));
        } finally {
            // Stopped in finally, so the server is shut down even when an assertion fails.
            server.stop();
        }
    }
}
