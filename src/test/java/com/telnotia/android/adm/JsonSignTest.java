/*
 * Signs a JSON text whose description contains a slash, at level 3. It checks that verifySign
 * returns that level, that the slash comes back unchanged, and that it returns -1 once the
 * description is altered.
 */
package com.telnotia.android.adm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telnotia.android.AppHarness;
import com.telnotia.android.file.InternalFileHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonSignTest {

    @Test
    public void textWithASlashSignedHereVerifiesWithBothSignaturesAndAChangedTextIsRefused() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Creates the storage directories and resets the profile keys before signing, so the
        // signature uses keys made in this test.
        new InternalFileHandler(ctx).createRequiredSubDirectory();
        AppHarness.resetProfileKeys();
        String signed = JsonSign.signJson(ctx, 3, "{\"post_description\":\"dawn / dusk\",\"version\":\"1.0\"}");
        assertEquals(3, JsonSign.verifySign(new JSONObject(signed)));
        assertEquals("dawn / dusk", new JSONObject(signed).getString("post_description"));
        // put replaces only the description and keeps the old sign object, so the signature no
        // longer matches the text.
        assertEquals(-1, JsonSign.verifySign(new JSONObject(signed).put("post_description", "dawn / noon")));
    }
}
