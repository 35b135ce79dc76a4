/*
 * Drives the profile tab through Robolectric the way a user would. Each test starts the activity,
 * switches to the profile tab, taps views, and then checks both the text on screen and the stored
 * state read back through Profile, InternalFileHandler or the database shims. profileTab wraps the
 * start-and-switch step, and edit wraps the tap, type and tap-again step used to submit a field.
 * Identity and notifications carry across a second start within the same test, which is how the
 * first test shows the welcome notification is posted only once. Each test ends by saving a
 * screenshot of the state it reached.
 */
package com.telnotia.android.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotia.android.AppHarness;
import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.db.netUsage.NetUsageDBShim;
import com.telnotia.android.db.notificationDB.NotificationDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.utils.ChecksumCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The profile tab behind the gate, as a user goes through it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTabTest {

    /**
     * Passes true to AppHarness.start and then selects the profile tab, so the returned activity
     * already holds the tab's views that callers look up by id.
     */
    private static UnifiedActivity profileTab() {
        UnifiedActivity activity = AppHarness.start(true);
        AppHarness.tab(activity, R.id.action_profile);
        return activity;
    }

    /**
     * Reads a view's current text as a String; the id must name a TextView or one of its
     * subclasses, otherwise the cast throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * First launch must create a key pair and a channel name matching the pattern, and show the
     * name, the default description and the base64 public key. The pattern needs a letter, two
     * letters or digits, then at least one more letter, digit, underscore, dot or hyphen, so names
     * are at least four characters long.
     */
    @Test
    public void firstStartMakesTheIdentityAndShowsIt() throws Exception {
        UnifiedActivity activity = profileTab();
        Profile profile = new Profile(activity);
        // Byte arrays have no content equality, so the public key derived from the stored private
        // key is compared element by element with the stored public key.
        assertArrayEquals(new Crypto().privateToPublic(profile.getPrivateFromStorage()), profile.getPublicFromStorage());
        assertTrue(profile.getChannelName().matches("^[A-Za-z][A-Za-z0-9]{2}[A-Za-z0-9_.-]+$"));
        assertEquals(profile.getChannelName(), text(activity, R.id.UIFprofileChannelNameID));
        assertEquals("Hey there! I'm using OffLine.", text(activity, R.id.UIFprofileChannelDescriptionID));
        assertEquals(profile.getPubKfromStorageB64x(), text(activity, R.id.UIFprofilePubkID));
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Only the first posted notification is checked, through the standard title extra key that
        // the platform stores the notification title under.
        assertEquals("Welcome to OffLine", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
        AppHarness.screenshot(activity, "profile_identity");

        // A second start in the same test must reuse the stored identity rather than create a new
        // one, so the shown name equals the name from the first start.
        UnifiedActivity again = profileTab();
        assertEquals(profile.getChannelName(), text(again, R.id.UIFprofileChannelNameID));
        // The count stays at one, so the welcome notification is posted only on the launch that
        // created the identity.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /**
     * Tapping the shown view must reveal its EditText. The typed text is then submitted by tapping
     * the EditText itself. The helper returns the latest toast's text, so a submission that raises
     * no toast returns an earlier toast's text.
     */
    private static String edit(Activity activity, int shownId, int editId, String typed) {
        AppHarness.tap(activity, shownId);
        EditText edit = activity.findViewById(editId);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText(typed);
        AppHarness.tap(activity, editId);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void channelNameAndDescriptionEditsRefuseBadOnesAndKeepGoodOnes() throws Exception {
        UnifiedActivity activity = profileTab();
        Profile profile = new Profile(activity);
        String name = profile.getChannelName();
        int nameView = R.id.UIFprofileChannelNameID, nameEdit = R.id.UIFprofileChannelNameEditID;
        int descView = R.id.UIFprofileChannelDescriptionID, descEdit = R.id.UIFprofileChannelDescriptionEditID;

        // "9lives" starts with a digit and fails the pattern's first character class, so the name
        // must stay unchanged. "Riverside_Films" passes because R is a letter, "iv" fills the
        // two-character class and the rest are letters and an underscore.
        assertEquals(activity.getString(R.string.channel_name_not_allowed), edit(activity, nameView, nameEdit, "9lives"));
        assertEquals(name, profile.getChannelName());
        assertEquals("Older posts keep showing the old details", edit(activity, nameView, nameEdit, "Riverside_Films"));
        assertEquals("Riverside_Films", profile.getChannelName());
        assertEquals("Riverside_Films", text(activity, nameView));

        // "Short clips" has 11 characters and is refused as too short, while 129 x characters are
        // refused as too long; this test pins only that both lengths fall outside the accepted
        // range.
        assertEquals(activity.getString(R.string.channel_desc_too_short), edit(activity, descView, descEdit, "Short clips"));
        assertEquals(activity.getString(R.string.channel_desc_too_long), edit(activity, descView, descEdit, "x".repeat(129)));
        // After both refusals the stored description is still the default.
        assertEquals("Hey there! I'm using OffLine.", profile.getChannelDescription());
        // "Evening walks along the river" has 29 characters, which lies inside the accepted range.
        edit(activity, descView, descEdit, "Evening walks along the river");
        assertEquals("Evening walks along the river", profile.getChannelDescription());
        assertEquals("Evening walks along the river", text(activity, descView));
        // A successful save hides the edit field again, and the TextView shows the new value.
        assertEquals(View.GONE, activity.findViewById(descEdit).getVisibility());
        AppHarness.screenshot(activity, "profile_edited");
    }

    /**
     * Tapping the logo must start a pick intent. The picked content URI must lead to a crop intent
     * for that same URI, with outputX 256 and an output target set. The cropped image must then be
     * stored under its checksum name and shown in the logo view.
     */
    @Test
    public void pickedAndCroppedImageBecomesTheLogoByItsChecksum() throws Exception {
        UnifiedActivity activity = profileTab();
        AppHarness.tap(activity, R.id.UIFprofileChannelLogoImageViewID);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers the result to the activity, and idle runs any work it posted, so
        // the crop intent is started before it is read.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppHarness.idle();

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(256, crop.intent.getIntExtra("outputX", 0));
        assertTrue(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        // Writes a solid 256 by 256 red square as a JPEG at quality 90 into the cache directory,
        // and returns that file as the crop result.
        File cropped = new File(activity.getCacheDir(), "cropped.jpg");
        Bitmap square = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        AppHarness.idle();

        // The expected file name is the SHA-256 checksum of the file's bytes in base64x followed
        // by ".jpg", so a different image yields a different name.
        String logo = ChecksumCalculator.calculateChecksumFileBase64x(cropped, "SHA-256") + ".jpg";
        InternalFileHandler ifh = new InternalFileHandler(activity);
        assertEquals(logo, new Profile(activity).getChannelLogoFileName());
        assertTrue(ifh.isExists(ifh.DIR_PROFILE, logo));
        // No file with the fixed name channel_logo.jpg may exist, so the logo is stored only under
        // its checksum name.
        assertFalse(ifh.isExists(ifh.DIR_PROFILE, "channel_logo.jpg"));
        ImageView shown = activity.findViewById(R.id.UIFprofileChannelLogoImageViewID);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(256, bitmap.getWidth());
        // JPEG is lossy, so the red channel of the centre pixel (128, 128) is allowed to differ
        // from 200 by up to 8.
        assertEquals(200, Color.red(bitmap.getPixel(128, 128)), 8);
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.UPFchAnBar)).getChildCount());
        AppHarness.screenshot(activity, "profile_logo");
    }

    @Test
    public void settingsRowsToggleAndShowTheirNewState() throws Exception {
        UnifiedActivity activity = AppHarness.start(true);
        // Records 3 * 1048576 = 3145728 bytes of usage before the tab opens. The panel shows this
        // as "3.00 MB" in both the 24-hour and 30-day windows, so sizes are divided by 1024 * 1024
        // before display.
        new NetUsageDBShim(activity).addNewData("h1", "post", 3 * 1048576, "offline_transfer", "done");
        AppHarness.tab(activity, R.id.action_profile);
        // Tapping UPrVLB5 brings up the setting rows and state texts that are read below.
        AppHarness.tap(activity, R.id.UPrVLB5);
        assertEquals("3.00 MB " + activity.getString(R.string.last_24_hours), text(activity, R.id.settingStateMsg6_1));
        assertEquals("3.00 MB " + activity.getString(R.string.last_30_days), text(activity, R.id.settingStateMsg6_3));

        // The three arrays run in parallel: tapping rows[i] must change texts[i] from before[i] to
        // after[i]. All of them must keep the same length and order, for example one tap on the
        // data-limit row moves it from 1.00 GB to 2.00 GB.
        int[] rows = {R.id.settingStateVidScroll, R.id.settingStateFullScrMode, R.id.settingStateLikeSound, R.id.settingStateDataLimit};
        int[] texts = {R.id.settingStateMsg1, R.id.settingStateMsg2, R.id.settingStateMsg3, R.id.settingStateMsg5};
        String[] before = {"Vertical", "Off", "On", "1.00 GB"}, after = {"Horizontal", "On", "Off", "2.00 GB"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(before[i], text(activity, texts[i]));
            AppHarness.tap(activity, rows[i]);
            assertEquals(after[i], text(activity, texts[i]));
        }
        // Each tap on the age-restriction row advances to the next rating in this order, ending at
        // "All ages" after three taps.
        for (String rating : new String[]{"Parental guidance", "Restricted", "All ages"}) {
            AppHarness.tap(activity, R.id.settingStateRelAgeRes);
            assertEquals(rating, text(activity, R.id.settingStateMsg4));
        }
        AppHarness.screenshot(activity, "profile_settings");
    }

    @Test
    public void notificationsListAndClearAllEmptiesIt() throws Exception {
        // UPrVLB7 opens the notification list, which must hold exactly one entry at this point.
        UnifiedActivity activity = profileTab();
        AppHarness.tap(activity, R.id.UPrVLB7);
        LinearLayout list = activity.findViewById(R.id.PNFnotiHolderLin);
        assertEquals(1, list.getChildCount());
        // A notification added through the shim must appear in the list after idle without
        // reopening it, so the open list refreshes itself.
        new NotificationDBShim(activity).setNotification("New follower", "Someone follows you", "");
        AppHarness.idle();
        assertEquals(2, list.getChildCount());
        AppHarness.screenshot(activity, "profile_notifications");
        AppHarness.tap(activity, R.id.FPNClearAllBtn);
        assertEquals(0, list.getChildCount());
        // Leaving for UPrVLB3 and returning rebuilds the list from storage, so the empty result
        // shows that clearing reached storage and not only the views; the view is looked up again
        // because it may have been replaced.
        AppHarness.tap(activity, R.id.UPrVLB3);
        AppHarness.tap(activity, R.id.UPrVLB7);
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.PNFnotiHolderLin)).getChildCount());
    }
}
