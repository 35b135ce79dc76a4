/*
 * Produces random ints from a newly created SHA1PRNG SecureRandom on each call and packs them into
 * byte arrays.
 */
package com.telnotia.android.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RandomNumberGenerator {


    public static int generateSecureRandomInt() {
        SecureRandom secureRandom;
        try {
            // Random number
            secureRandom = SecureRandom.getInstance("SHA1PRNG");

            return secureRandom.nextInt();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Zero is returned both when SHA1PRNG is unavailable and when the generator draws zero.
        return 0;
    }


    public static byte[] generateSecureRandomBytes(int len) {
        byte[] ret = new byte[len];
        int filled = 0;
        for (int i = 0; i < len; i++) {
            int randomInt = generateSecureRandomInt();
            if (randomInt != 0) {
                byte[] intBytes = CryptoUtils.intToBytes(randomInt);
                for (int j = 0; j < intBytes.length; j++) {
                    ret[filled] = intBytes[j];
                    filled++;
                    if (filled == len)
                        return ret;
                }
            } else
                break;
        }
        // Reached when len is zero or a drawn int was zero; callers get null, not a short or empty
        // array.
        return null;
    }

}
