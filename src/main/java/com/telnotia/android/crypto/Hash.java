package com.telnotia.android.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {
    private static byte[] sha1(byte[] data) {
        // MessageDigest instance for SHA1 support
        MessageDigest sha1;

        try {
            // obtain an instance of SHA1 support
            sha1 = MessageDigest.getInstance("SHA-1");

            // Returns null only if no SHA-1 provider exists.
            return sha1.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
