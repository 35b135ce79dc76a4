/*
 * Hashes UTF-8 text or a file's bytes with a named MessageDigest algorithm and encodes the digest
 * as hex or base64x through CryptoUtils. The string methods share calculateChecksumString, which
 * logs an unknown algorithm and returns null. The hex and base64x wrappers turn that null into an
 * empty string. The file method instead lets both an unknown algorithm and read errors reach the
 * caller.
 */
package com.telnotia.android.utils;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of UTF-8 text and of files, as bytes, hex or base64x.
 */
public class ChecksumCalculator {
    private static final String TAG = "ChecksumCalculator";

    /**
     * Returns null when the algorithm is unknown.
     */
    public static byte[] calculateChecksumString(String data, String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "unknown algorithm " + algorithm);
            return null;
        }
    }

    public static String calculateChecksumStringBase64x(String data, String algorithm) {
        byte[] digest = calculateChecksumString(data, algorithm);
        return digest == null ? "" : CryptoUtils.byteArrayToBase64x(digest);
    }

    public static String calculateChecksumStringHex(String data, String algorithm) {
        byte[] digest = calculateChecksumString(data, algorithm);
        return digest == null ? "" : CryptoUtils.byteArrayToHexString(digest);
    }

    public static String calculateChecksumFileBase64x(File file, String algorithm) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        // The stream is closed by try-with-resources even when a read throws partway through.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                // Only the first n bytes are fed, since the last read can fill the buffer partly.
                md.update(buf, 0, n);
            }
        }
        return CryptoUtils.byteArrayToBase64x(md.digest());
    }
}
