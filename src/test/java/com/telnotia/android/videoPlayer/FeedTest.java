/*
 * Robolectric tests of the Videos tab in UnifiedActivity, mostly with posts stored through
 * FeedPosts before AppHarness starts the activity. They cover page contents and counters, D-pad
 * paging, like/dislike, subscribe, save, info and report, view recording and aggregation,
 * horizontal and empty feeds, thread counts and the channel sheet. Before each test the context
 * singletons are reset, an H.264 decoder is registered and every media source reports a one-second
 * duration. Pages are reached through ViewPager2's inner RecyclerView. Popups are searched among
 * the window manager's views other than the activity's decor view.
 */
package com.telnotia.android.videoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.VideoView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telnotia.android.AppHarness;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.postDB.PostDBManager;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.db.viewDB.ViewDBShim;
import com.telnotia.android.db.viewcDB.ViewcDBShim;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.utils.LocalBroadcast;
import com.telnotia.android.db.favDB.FAV;
import com.telnotia.android.db.favDB.FavDBShim;
import com.telnotia.android.db.likeDB.LIKE;
import com.telnotia.android.db.reportDB.REPORT;
import com.telnotia.android.db.reportDB.ReportDBShim;
import com.telnotia.android.db.likeDB.LikeDBShim;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.reportPost.ReportPostFragment;
import com.telnotia.android.file.InternalFileHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import server.ReplacementServer;

/** The Videos tab with posts received from two channels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class FeedTest {
    /**
     * Gives each test a fresh folder for the local server's data files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The same application context the app's DB shims and file handler use, so rows written here
     * are the ones the activity reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private UnifiedActivity activity;

    /**
     * The device decodes H.264 up to 1080p and plays every media source it is given (the like
     * sounds, the videos) for a second.
     */
    private static MediaCodecInfo.CodecProfileLevel avcHigh41() {
        // Profile High at level 4.1, the only profile/level pair the decoder registered in
        // devicePlaysMedia advertises.
        MediaCodecInfo.CodecProfileLevel pl = new MediaCodecInfo.CodecProfileLevel();
        pl.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        pl.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        return pl;
    }

    @Before
    public void devicePlaysMedia() throws Exception {
        // Runs before codecs and media info are set, so each test starts from the harness's reset
        // state.
        AppHarness.resetContextSingletons();
        // A non-encoder AVC decoder with a 1920x1080 video format. Code that queries the codec
        // list finds H.264 support that covers the 360x640 clip.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{avcHigh41()}).setColorFormats(new int[0]).build()).build());
        // MediaInfo(1000, 0): every data source lasts 1000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Newest received first. */
    private String[] storeTwoPosts() throws Exception {
        // Creates the tables and the download subdirectories that FeedPosts.receive writes into.
        new DBinitializer(ctx);
        new InternalFileHandler(ctx).createRequiredSubDirectory();
        long now = System.currentTimeMillis();
        // Receive order and post-date order disagree. Alpine was received 2 s ago but posted 3
        // hours ago, and Harbour was received 1 s ago but posted 2 days ago. A feed sorted by
        // receive time therefore puts Harbour first.
        String older = FeedPosts.receive(ctx, "Alpine", "Snow on the ridge", now - 3 * 3600000L, now - 2000);
        String newer = FeedPosts.receive(ctx, "Harbour", "Boats at dawn", now - 2 * 86400000L, now - 1000);
        // Returned in feed order, so index 0 is the first page's post.
        return new String[]{newer, older};
    }

    private String[] startWithTwoPosts() throws Exception {
        String[] ids = storeTwoPosts();
        // Started only after the posts are stored, so the feed finds them when it loads.
        activity = AppHarness.start(true);
        return ids;
    }

    /** The post's counters signed by the app's server, in contSync.json as a content sync leaves them. */
    private void countersFromTheServer(String id, String received) throws Exception {
        // ReplacementServer serves files from this folder, and received.json is the body whose
        // signed counters come back for the post.
        File data = tmp.newFolder("server");
        Files.write(new File(data, "received.json").toPath(), received.getBytes());
        ReplacementServer server = new ReplacementServer(data);
        try {
            // start(0) lets the server pick a free port and returns it.
            URL url = new URL("http://127.0.0.1:" + server.start(0) + "/api/v1/contSync/" + id);
            String reply = new String(url.openStream().readAllBytes());
            InternalFileHandler ifh = new InternalFileHandler(ctx);
            // Only the reply's "data" field is kept, as contSync.json beside the post's meta,
            // where the feed reads the counters.
            ifh.writeToFile(ifh.DIR_DOWNLOAD + "/" + id, "contSync.json", new JSONObject(reply).getString("data"));
        } finally {
            // In finally, so the server stops even when the request or the write throws.
            server.stop();
        }
    }

    private ViewPager2 pager() {
        return activity.findViewById(R.id.shortsViewPager);
    }

    private View page(int position) {
        // ViewPager2's first child is its internal RecyclerView. A page not yet laid out has no
        // holder, so callers wait until page() is non-null.
        RecyclerView rv = (RecyclerView) pager().getChildAt(0);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A third post, received before the other two, so the feed has a page after the second. */
    private void storeThirdPost() throws Exception {
        long now = System.currentTimeMillis();
        // Received 3 s ago, earlier than the other two, so it becomes the third page.
        FeedPosts.receive(ctx, "Meadow", "Cows", now, now - 3000);
    }

    /** Forward to the second page and back, then to the third and back twice: each move starts from the page shown. */
    private void dpadMovesFromThePageShown(int forward, int back) {
        // The keys and the expected pages run in parallel: forward, back, forward, forward, back,
        // back give pages 1, 0, 1, 2, 1, 0.
        int[] keys = {forward, back, forward, forward, back, back}, pages = {1, 0, 1, 2, 1, 0};
        for (int i = 0; i < keys.length; i++) {
            int expected = pages[i];
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
            // Each step waits for the page and an idle scroll state, so the next key is not sent
            // during a scroll.
            assertTrue("move " + i, AppHarness.await(() -> pager().getCurrentItem() == expected && pager().getScrollState() == ViewPager2.SCROLL_STATE_IDLE, 5000));
        }
    }

    @Test
    public void feedShowsThePostsNewestReceivedFirstAndDpadMoves() throws Exception {
        // Only stores the posts, because the third post and the counters must exist before the
        // activity starts.
        String id = storeTwoPosts()[0];
        storeThirdPost();
        // Two likers (a and b) should show as 2 likes; vc 5 is the view count shown as "5".
        countersFromTheServer(id, "{\"likes\":{\"" + id + "\":{\"a\":{\"t\":1,\"ts\":1},\"b\":{\"t\":1,\"ts\":1}}},"
                + "\"views\":{\"" + id + "\":{\"vc\":5,\"wh\":9000}}}");
        activity = AppHarness.start(true);
        // All three stored posts are pages, and the default orientation is vertical.
        assertEquals(3, pager().getAdapter().getItemCount());
        assertEquals(ViewPager2.ORIENTATION_VERTICAL, pager().getOrientation());
        assertTrue(AppHarness.await(() -> page(0) != null && text(page(0), R.id.SVchannelNameID).equals("Harbour"), 5000));
        View first = page(0);
        assertEquals("Boats at dawn", text(first, R.id.SVvideoDescriptionID));
        assertEquals("2 days ago", text(first, R.id.SVpostDateID));
        assertEquals(View.VISIBLE, first.findViewById(R.id.SVInfoPillG).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.SVInfoPillHq).getVisibility());

        // Robolectric's VideoView does not play. The test prepares its own MediaPlayer on the
        // view's path and calls the view's prepared listener with it, as a real prepare would.
        VideoView video = first.findViewById(R.id.shortsVideoView);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(video).getVideoPath());
        player.prepare();
        shadowOf(video).setDuration(1000);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // The listener starts playback and sets the seek bar's max to the one-second duration.
        assertTrue(player.isPlaying());
        assertEquals(1000, ((SeekBar) first.findViewById(R.id.shortsSeekBar)).getMax());
        AppHarness.screenshot(activity, "feed_first");

        // D-pad down moves a vertical feed to the next page.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(AppHarness.await(() -> pager().getCurrentItem() == 1, 5000));
        assertTrue(AppHarness.await(() -> text(page(1), R.id.SVchannelNameID).equals("Alpine"), 5000));
        assertEquals("3 hours ago", text(page(1), R.id.SVpostDateID));
        AppHarness.screenshot(activity, "feed_second");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(AppHarness.await(() -> pager().getCurrentItem() == 0, 5000));
        // From page 0 again, repeats the round trips to check that each key moves from the page
        // currently shown.
        dpadMovesFromThePageShown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        // The counters from contSync.json: 2 likes and 5 views. The favourite pill stays hidden
        // because the channel is not subscribed.
        assertTrue(AppHarness.await(() -> text(page(0), R.id.SVInfoPillLikeText).equals("2"), 5000));
        assertEquals("5", text(page(0), R.id.SVInfoPillViewText));
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.SVInfoPillview).getVisibility());
        assertEquals(View.GONE, page(0).findViewById(R.id.SVInfoPillfav).getVisibility());
    }

    /** Age "G" needs a score above 56: a fractional 56.5 passes for the feed and the content sync. */
    @Test
    public void aPostScoredJustAboveTheAgeMinimumIsListed() {
        new DBinitializer(ctx);
        new SettingDBShim(ctx).setSetting("age_restriction", "G");
        PostDBManager db = new PostDBManager(ctx);
        db.open();
        // Received time "1" and score "56.5" as the last argument, against the age-"G" setting
        // made above.
        db.insert1PostOnReceive("p1", "", "", "", "1", "Shorts", "10", "received", "56.5");
        db.close();
        PostDBShim posts = new PostDBShim(ctx);
        // The post must pass both the feed's query and the full listing.
        assertEquals(List.of("p1"), posts.getAllUndeletedPostsSortByReceiveTime());
        assertEquals(List.of("p1"), posts.getAllPostsSortByReceiveTime());
    }

    @Test
    public void likeDislikeAndDoubleTapAreStoredSignedAndShown() throws Exception {
        String id = startWithTwoPosts()[0];
        assertTrue(AppHarness.await(() -> page(0) != null, 5000));
        ImageView like = page(0).findViewById(R.id.SVlikeButtonID), dislike = page(0).findViewById(R.id.SVdislikeButtonID);
        LikeDBShim likes = new LikeDBShim(ctx);

        // A like is stored, the icon turns to the filled heart, and an unsynced row is queued with
        // a signature that validates against the user's own public key.
        like.performClick();
        assertEquals("like", likes.getLikeOrDislike(id));
        assertEquals(R.drawable.heart_filled_blue, shadowOf(like.getDrawable()).getCreatedFromResId());
        LIKE row = likes.getAllUnsyncLikeDislike().get(0);
        String me = new Profile(ctx).getPubKfromStorageB64x();
        assertTrue(new Profile(ctx).validateMessage(row.Sign, me));

        // Dislike replaces the like, and the like icon returns to the hollow grey heart.
        dislike.performClick();
        assertEquals("dislike", likes.getLikeOrDislike(id));
        assertEquals(R.drawable.heart_broken_filled_blue, shadowOf(dislike.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.heart_hollow_gray_f4, shadowOf(like.getDrawable()).getCreatedFromResId());

        View container = page(0).findViewById(R.id.shortsContainerView);
        // Two clicks on the video container count as a double tap, which sets "like" again.
        container.performClick();
        container.performClick();
        assertEquals("like", likes.getLikeOrDislike(id));
        // Still one unsynced row after three changes, so each change replaced the post's row
        // rather than adding one.
        assertEquals(1, likes.getAllUnsyncLikeDislike().size());
    }

    @Test
    public void subscribeStoresTheFavouriteAndHidesTheButton() throws Exception {
        startWithTwoPosts();
        assertTrue(AppHarness.await(() -> page(0) != null && text(page(0), R.id.SVvideoDescriptionID).equals("Boats at dawn"), 5000));
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.SVfavouriteButtonOutline).getVisibility());
        page(0).findViewById(R.id.SVfavouriteButtonID).performClick();
        // Lets work posted by the click run before the DB and the button are checked.
        AppHarness.idle();
        // Subscribing stores the channel id that FeedPosts builds for "Harbour", with a signed
        // unsynced row.
        assertEquals("subscribed", new FavDBShim(ctx).getFavOrUnfav("chHarbour0123456789"));
        FAV fav = new FavDBShim(ctx).getAllUnsyncFavUnfav().get(0);
        assertTrue(new Profile(ctx).validateMessage(fav.Sign, new Profile(ctx).getPubKfromStorageB64x()));
        assertEquals(View.GONE, page(0).findViewById(R.id.SVfavouriteButtonOutline).getVisibility());
    }

    @Test
    public void saveCopiesTheVideoOut() throws Exception {
        startWithTwoPosts();
        assertTrue(AppHarness.await(() -> page(0) != null, 5000));
        page(0).findViewById(R.id.SVsaveButtonID).performClick();
        assertEquals(ctx.getString(R.string.video_saved_success), ShadowToast.getTextOfLatestToast());
        // The copy goes to the public Movies folder, which holds exactly one file afterwards.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, saved.length);
        // The file name starts with the description, spaces replaced by underscores, and its bytes
        // equal the clip.
        assertTrue(saved[0].getName().startsWith("Boats_at_dawn_"));
        assertArrayEquals(Files.readAllBytes(FeedPosts.video().toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    /** Every view shown in popup windows over the activity. */
    private List<View> popups() {
        // Copied into a new list so that removing the decor view leaves the shadow's own list
        // unchanged.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match. The
     * instanceof check in the loop condition makes leaves return null.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Searches the popups in window manager order and returns the first match in any of them.
     */
    private View inPopups(Predicate<View> p) {
        for (View root : popups()) {
            View f = find(root, p);
            if (f != null) return f;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void pick(Spinner spinner, String item) {
        // Selects the item by its adapter position, then idles so the selection listener can fill
        // the next spinner.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
        AppHarness.idle();
    }

    /** The report screen's category spinner fills the subcategory and then the third level. */
    @Test
    public void reportScreenOffersCategoriesAndTheirLowerLevels() {
        // A bare FragmentActivity, so the report fragment is tested without the feed.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its spinners can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ReportPostFragment.newInstance("p1")).commitNow();
        pick(host.findViewById(R.id.report_spinner_category), "Hate Speech");
        pick(host.findViewById(R.id.report_spinner_subcategory), "Religious Intolerance");
        Spinner subSub = host.findViewById(R.id.report_spinner_sub_subcategory);
        // After "Religious Intolerance", the third level lists "Offensive Speech" first.
        assertEquals("Offensive Speech", subSub.getAdapter().getItem(0));
    }

    private View shownText(String text) {
        // isShown excludes hidden views, so text left in a closed popup does not match.
        return inPopups(v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
    }

    @Test
    public void infoShowsTheChannelAndPostAndReportIsStoredSigned() throws Exception {
        String id = startWithTwoPosts()[0];
        assertTrue(AppHarness.await(() -> page(0) != null, 5000));
        // The info button opens a popup with the channel name, description, id and post age.
        page(0).findViewById(R.id.SVinfoButtonID).performClick();
        AppHarness.idle();
        assertTrue(shownText("Harbour") != null);
        assertTrue(shownText("About Harbour") != null);
        assertTrue(shownText("ID chHarbour0123456789") != null);
        assertTrue(shownText(ctx.getString(R.string.posted) + " 2 days ago") != null);
        // The last view in the window manager is the popup opened most recently.
        AppHarness.screenshot(popups().get(popups().size() - 1), "feed_info");

        ((View) shownText(ctx.getString(R.string.report)).getParent().getParent()).performClick();
        // The report row is the grandparent of the "report" text. Clicking it opens the report
        // popup, and idling lets that popup attach.
        AppHarness.idle();
        Button submit = (Button) inPopups(v -> v.getId() == R.id.report_btn_submit);
        AppHarness.screenshot(popups().get(popups().size() - 1), "feed_report");
        submit.performClick();
        // Submitting with no category shows a toast and stores no report.
        assertEquals(ctx.getString(R.string.please_select_category), ShadowToast.getTextOfLatestToast());
        assertTrue(new ReportDBShim(ctx).getAllUnsyncReport().isEmpty());

        Spinner category = (Spinner) inPopups(v -> v.getId() == R.id.report_spinner_category);
        Spinner sub = (Spinner) inPopups(v -> v.getId() == R.id.report_spinner_subcategory);
        Spinner subSub = (Spinner) inPopups(v -> v.getId() == R.id.report_spinner_sub_subcategory);
        // a subcategory named under two categories keeps each category's own third level
        pick(category, "Child Endangerment");
        pick(sub, "Dangerous Stunts");
        // A position above 0 means the third level lists "Reckless Challenges" after its first
        // entry.
        assertTrue(((ArrayAdapter<String>) subSub.getAdapter()).getPosition("Reckless Challenges") > 0);
        // Changing the category afterwards must refill the subcategory list for the new category
        // before "Scams or Fraud" can be picked.
        pick(category, "Spam or Misleading");
        pick(sub, "Scams or Fraud");
        submit.performClick();
        assertEquals(ctx.getString(R.string.successfully_reported), ShadowToast.getTextOfLatestToast());
        REPORT report = new ReportDBShim(ctx).getAllUnsyncReport().get(0);
        assertEquals(id, report.postId);
        JSONObject details = new JSONObject(report.details);
        assertEquals("Spam or Misleading", details.getString("report_cat"));
        assertEquals("Scams or Fraud", details.getString("report_sub_cat"));
        // The report details carry their own signature, whose msg equals the details' id and which
        // validates with the user's key.
        assertEquals(details.getString("id"), details.getJSONObject("sign").getString("msg"));
        assertTrue(new Profile(ctx).validateMessage(details.getJSONObject("sign").toString(), new Profile(ctx).getPubKfromStorageB64x()));
        // After a successful submit the submit button is no longer shown, so the report popup has
        // closed.
        assertEquals(null, inPopups(v -> v.getId() == R.id.report_btn_submit && v.isShown()));
    }

    @Test
    public void leavingAPostRecordsASignedViewAndTheNextStartAggregatesViewsOncePerInterval() throws Exception {
        String[] ids = startWithTwoPosts();
        assertTrue(AppHarness.await(() -> page(0) != null, 5000));
        // Watching for at least 1.2 s before leaving the page gives a lower bound for the recorded
        // duration.
        Thread.sleep(1200);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        ViewDBShim views = new ViewDBShim(ctx);
        assertTrue(AppHarness.await(() -> views.getOlderNShortsViewsJson(10).contains(ids[0]), 5000));
        JSONObject view = new JSONArray(views.getOlderNShortsViewsJson(10)).getJSONObject(0);
        assertEquals(ids[0], view.getString("post"));
        long ms = view.getLong("duration");
        // The upper bound of 10 s only allows for slow test runs.
        assertTrue("watched " + ms, ms >= 1200 && ms < 10000);
        JSONObject sign = view.getJSONObject("sign");
        // Each view is signed with its view_id as the msg.
        assertEquals(view.getString("view_id"), sign.getString("msg"));
        assertTrue(new Profile(ctx).validateMessage(sign.toString(), new Profile(ctx).getPubKfromStorageB64x()));

        SettingDBShim settings = new SettingDBShim(ctx);
        // A single raw view is enough to trigger aggregation.
        settings.setSetting(SettingKey.MIN_SHORTS_VIEWS_TO_UPDATE, "1");
        // four hours after the first start's check
        settings.setSetting(SettingKey.LAST_VIEW_2_VIEWC_TS, String.valueOf(System.currentTimeMillis() - 4 * 3600000L - 1));
        // The second start finds the last check older than the interval, so it folds the raw views
        // into one signed viewc record.
        activity = AppHarness.start(true);
        ViewcDBShim viewcs = new ViewcDBShim(ctx);
        assertTrue(AppHarness.await(() -> !viewcs.getOlderNViewcsJson(10).equals("[]"), 5000));
        JSONObject counted = new JSONArray(viewcs.getOlderNViewcsJson(10)).getJSONObject(0);
        JSONObject perPost = counted.getJSONArray("views").getJSONObject(0);
        assertEquals(ids[0], perPost.getString("p"));
        assertEquals(1, perPost.getLong("vc"));
        // The aggregate holds one view with watch time equal to the recorded duration, and the raw
        // views are removed afterwards.
        assertEquals(ms, perPost.getLong("wh"));
        assertTrue(JsonSign.verifySign(counted) > 0);
        assertEquals("[]", views.getOlderNShortsViewsJson(10));

        // Records a fresh raw view, then starts again straight away, within the interval since the
        // last check.
        AppHarness.await(() -> page(0) != null, 5000);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(AppHarness.await(() -> views.getOlderNShortsViewsJson(10).contains(ids[0]), 5000));
        AppHarness.start(true);
        // Gives any background aggregation time to run before the checks.
        Thread.sleep(500);
        // Still one viewc and the raw view is kept, so aggregation ran only once in the interval.
        assertEquals(1, new JSONArray(viewcs.getOlderNViewcsJson(10)).length());
        assertTrue(views.getOlderNShortsViewsJson(10).contains(ids[0]));
    }

    @Test
    public void horizontalFeedMovesWithDpadLeftAndRight() throws Exception {
        storeTwoPosts();
        storeThirdPost();
        // "H" makes the pager horizontal, where D-pad right moves forward and left moves back.
        new SettingDBShim(ctx).setSetting("swipe_direction", "H");
        activity = AppHarness.start(true);
        assertTrue(AppHarness.await(() -> page(0) != null, 5000));
        dpadMovesFromThePageShown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT);
    }

    @Test
    public void emptyHorizontalFeedShowsItsMessageUntilANewPostArrivesAndQueuesTheNextTillADrag() throws Exception {
        new DBinitializer(ctx);
        new InternalFileHandler(ctx).createRequiredSubDirectory();
        new SettingDBShim(ctx).setSetting("swipe_direction", "H");
        activity = AppHarness.start(true);
        assertEquals(ViewPager2.ORIENTATION_HORIZONTAL, pager().getOrientation());
        // With no posts, the "no video" message is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video_available_rel).getVisibility());
        AppHarness.screenshot(activity, "feed_empty");

        long now = System.currentTimeMillis();
        String first = FeedPosts.receive(ctx, "Alpine", "Snow", now, now);
        // A "new_post" broadcast with the post id adds the page to the open feed and hides the
        // message.
        LocalBroadcast.sendLocalBroadcast(ctx, "new_post", "new_post_key", first);
        assertTrue(AppHarness.await(() -> page(0) != null && text(page(0), R.id.SVchannelNameID).equals("Alpine"), 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.no_video_available_rel).getVisibility());

        String mine = FeedPosts.receive(ctx, "Harbour", "Boats", now, now);
        // A "new_self_post" broadcast does not add a page at once: the count stays 1.
        LocalBroadcast.sendLocalBroadcast(ctx, "new_self_post", "new_self_post_key", mine);
        AppHarness.idle();
        assertEquals(1, pager().getAdapter().getItemCount());
        RecyclerView rv = (RecyclerView) pager().getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A drag from x 600 to 300 across 100 ms, right to left, is the swipe after which the
        // queued post is added.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 900, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 900, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 900, 0));
        AppHarness.idle();
        assertEquals(2, pager().getAdapter().getItemCount());
    }

    /**
     * Counts live threads whose names start with the prefix. "Timer-" and "pool-" are the default
     * names of java.util.Timer threads and Executors pool threads.
     */
    private static long threads(String prefix) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(prefix)).count();
    }

    @Test
    public void preparingAndBindingAPageAgainLeavesNoThreadsBehind() throws Exception {
        startWithTwoPosts();
        assertTrue(AppHarness.await(() -> page(0) != null, 5000));
        // Baseline counts taken after page 0 is bound.
        long timers = threads("Timer-"), pools = threads("pool-");
        VideoView video = page(0).findViewById(R.id.shortsVideoView);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(video).getVideoPath());
        player.prepare();
        // Three rounds of preparing and rebinding the same page.
        for (int i = 0; i < 3; i++) {
            shadowOf(video).getOnPreparedListener().onPrepared(player);
            pager().getAdapter().notifyItemChanged(0);
            AppHarness.idle();
        }
        // Allows at most one timer thread more than before and no extra pool threads.
        assertTrue(AppHarness.await(() -> threads("Timer-") <= timers + 1 && threads("pool-") <= pools, 5000));
    }

    @Test
    public void channelSheetKeepsItsPostWhenRecreated() {
        // The sheet is shown with its channel and post texts, then the activity is recreated.
        ActivityController<UnifiedActivity> app = Robolectric.buildActivity(UnifiedActivity.class).setup();
        new ChannelDescriptionFragment("", "Harbour", "About Harbour", "chHarbour", "", "new post", "Boats at dawn", 86400000L)
                .show(app.get().getSupportFragmentManager(), "channel");
        AppHarness.idle();
        app.recreate();
        AppHarness.idle();
        // The fragment restored under its tag must still show the channel name and the post
        // description.
        View sheet = app.get().getSupportFragmentManager().findFragmentByTag("channel").requireView();
        assertEquals("Harbour", text(sheet, R.id.ChannelDescChannelNameID));
        assertEquals("Boats at dawn", text(sheet, R.id.ChannelDescPostDescID));
    }
}
