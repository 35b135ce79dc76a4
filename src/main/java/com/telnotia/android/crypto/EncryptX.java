/*
 * Wraps Crypto's encrypt3_1 and decrypt3_1 for strings, raw bytes and Base64 text, creating a new
 * Crypto on every call and keeping no state between calls.
 */
package com.telnotia.android.crypto;

import android.util.Base64;

public class EncryptX {


    public static byte[] encryptStr(String message, byte[] publicKey) {
        Crypto crypto = new Crypto();
        // getBytes here and new String in the decrypt methods use the platform default charset, so
        // text round-trips only when both sides share that default.
        byte[] data = message.getBytes();

        return crypto.encrypt3_1(data, publicKey);
    }

    public static String encrypt2base64(String message, byte[] publicKey) {
        Crypto crypto = new Crypto();
        byte[] data = message.getBytes();
        byte[] encrypted=crypto.encrypt3_1(data, publicKey);

        // Base64.DEFAULT output contains line breaks; decrypt4mbase64 decodes with the same flag.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }


    public static byte[] encryptBytes(byte[] message, byte[] publicKey) {
        Crypto crypto = new Crypto();
        return crypto.encrypt3_1(message, publicKey);
    }

    public static String decryptStr(byte[] encrypted, byte[] privateKey) {
        Crypto crypto = new Crypto();
        byte[] decrypted = crypto.decrypt3_1(encrypted, privateKey);
        return new String(decrypted);
    }
    public static String decrypt4mbase64(String encrypted, byte[] privateKey) {
        Crypto crypto = new Crypto();
        byte[] bytes = Base64.decode(encrypted,Base64.DEFAULT);
        bytes = crypto.decrypt3_1(bytes, privateKey);
        return new String(bytes);
    }


    public static byte[] decryptByte(byte[] encrypted, byte[] privateKey) {
        Crypto crypto = new Crypto();
        return crypto.decrypt3_1(encrypted, privateKey);
    }
}
