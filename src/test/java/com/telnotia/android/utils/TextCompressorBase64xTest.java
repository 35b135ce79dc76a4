/*
 * Checks that compressed text converted to base64x stays one line of URL-safe characters and
 * round-trips back to the same text.
 */
package com.telnotia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnotia.android.crypto.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextCompressorBase64xTest {

    /** CflvSyncUp sends compressed data as base64x inside JSON and reads it back the same way. */
    @Test
    public void compressedTextTravelsAsOneLineBase64x() throws Exception {
        StringBuilder text = new StringBuilder();
        // Each step appends i*7919 in hex, e.g. i=1 gives 1eef; the 300 steps build 1,655
        // characters.
        for (int i = 0; i < 300; i++) text.append(Integer.toHexString(i * 7919));
        String cd = CryptoUtils.base64ToBase64x(TextCompressor.compress(text.toString()));
        // Only letters, digits, underscore and hyphen: no plus, slash, padding or line break.
        assertTrue(cd.matches("[A-Za-z0-9_-]+"));
        // Decoding to bytes and encoding again must give the same string.
        assertEquals(cd, CryptoUtils.byteArrayToBase64x(CryptoUtils.base64xToByteArray(cd)));
        assertEquals(text.toString(), TextCompressor.decompress(CryptoUtils.base64xToBase64(cd)));
    }
}
