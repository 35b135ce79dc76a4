package com.telnotia.android.crypto;

import android.util.Base64;

import java.math.BigInteger;

/**
 * Byte conversions. base64x is Base64 with the URL and file-name safe alphabet ('-' and '_'),
 * no line breaks and no '=' padding, so one byte array has exactly one base64x text.
 */
public class CryptoUtils {
    private static final String TAG = "CryptoUtils";

    public static String byteArrayToBase64x(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Also reads standard Base64, padding and line breaks.
     */
    public static byte[] base64xToByteArray(String base64x) {
        return Base64.decode(base64ToBase64x(base64x), Base64.URL_SAFE);
    }

    public static String base64ToBase64x(String base64) {
        return base64.replaceAll("[\\s=]", "").replace('+', '-').replace('/', '_');
    }

    public static String base64xToBase64(String base64x) {
        StringBuilder b = new StringBuilder(base64ToBase64x(base64x).replace('-', '+').replace('_', '/'));
        while (b.length() % 4 != 0) {
            b.append('=');
        }
        return b.toString();
    }

    public static BigInteger byteArrayToBigInteger(byte[] bytes) {
        return new BigInteger(1, bytes);
    }

    public static String bigIntegerToBase64x(BigInteger n) {
        return byteArrayToBase64x(n.toByteArray());
    }

    public static byte[] intToBytes(int n) {
        return new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
    }

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
