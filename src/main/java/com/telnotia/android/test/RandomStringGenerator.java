/*
 * Produces random strings by drawing each character uniformly, via SecureRandom, from a given
 * alphabet. Two shortcuts supply either a broad printable set or the sixteen hex characters.
 */
package com.telnotia.android.test;

import java.security.SecureRandom;

public class RandomStringGenerator {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/?><.,;:]}[{|=+-_)(*&^%$#@";
    private static final String hex_chars = "ABCDEF0123456789";

    public static String generateRandomString(int length) {
        return  generateRandomStringCh(length,CHARACTERS);
    }
    public static String generateRandomHexString(int length) {
        return  generateRandomStringCh(length,hex_chars);
    }

    /**
     * Length 0 gives an empty string. An empty alphabet makes nextInt throw
     * IllegalArgumentException, and a negative length makes the StringBuilder constructor throw.
     */
    public static String generateRandomStringCh(int length,String allowed_ch) {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            int randomIndex = random.nextInt(allowed_ch.length());
            builder.append(allowed_ch.charAt(randomIndex));
        }

        return builder.toString();
    }
}
