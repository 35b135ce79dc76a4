package com.telnotia.android.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnotia.android.crypto.data.SIGNATURE;
import com.telnotia.android.utils.ChecksumCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoSignTest {

    /** The id signing of JsonSign: SHA-256 base64x id, signed, sent as SIGNATURE JSON, verified. */
    @Test
    public void signedIdVerifiesAndAChangedMessageIsRefused() {
        Crypto crypto = new Crypto();
        byte[] prk = crypto.generateNewPrivateKey();
        String id = ChecksumCalculator.calculateChecksumStringBase64x("{\"a\":\"post 1\"}", "SHA-256");

        String json = crypto.signMessage(CryptoUtils.base64xToByteArray(id), prk).getJSONString();
        SIGNATURE received = new SIGNATURE(json);
        assertTrue(crypto.verifyMessage(received.signature, received.msg, received.rx, received.extra));

        String otherId = ChecksumCalculator.calculateChecksumStringBase64x("{\"a\":\"post 2\"}", "SHA-256");
        assertFalse(crypto.verifyMessage(received.signature, CryptoUtils.base64xToByteArray(otherId),
                received.rx, received.extra));
    }
}
