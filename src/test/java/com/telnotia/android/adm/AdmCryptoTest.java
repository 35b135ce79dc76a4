/*
 * Covers two crypto paths. A client signature over the base64 SHA-256 checksum of a fixed JSON
 * text must verify, while a copy with one element of its extra field changed must not. Encrypting
 * or decrypting a file that does not exist must return false rather than throw.
 */
package com.telnotia.android.adm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.crypto.data.SIGNATURE;
import com.telnotia.android.utils.ChecksumCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdmCryptoTest {

    @Test
    public void clientSignatureFromTheKeyTablesVerifiesAndATamperedOneDoesNot() {
        // The checksum of a fixed text gives the same id on every run.
        String id = ChecksumCalculator.calculateChecksumStringBase64x("{\"post_title\":\"new post\"}", "SHA-256");
        String csign = AdmCrypto.sign_message_cli(id).getJSONString();

        assertTrue(AdmCrypto.verify_client_sign(new SIGNATURE(csign)));

        // A second SIGNATURE is parsed from the same JSON, so changing it leaves the first one as
        // it was.
        SIGNATURE other = new SIGNATURE(csign);
        other.extra[0]++;
        assertFalse(AdmCrypto.verify_client_sign(other));
    }

    @Test
    public void encryptingOrDecryptingAMissingFileReportsFailure() {
        Crypto crypto = new Crypto();
        // The random private key is used for decryption, and its derived public key is used for
        // encryption.
        byte[] prvk = crypto.generateRandom32Bytes();
        String missing = new File("target", "no-such-file").getPath();
        String out = new File("target", "no-such-file.out").getPath();
        assertFalse(crypto.encryptFile3_1(missing, out, crypto.privateToPublic(prvk)));
        assertFalse(crypto.decryptFile3_1(missing, out, prvk));
    }
}
