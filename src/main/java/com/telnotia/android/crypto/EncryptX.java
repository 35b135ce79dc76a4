package com.telnotia.android.crypto;

import android.util.Base64;

public class EncryptX {


    public static byte[] encryptStr(String cmxMSG, byte[] f) {
        Crypto x = new Crypto();
        // getBytes and new String below use the platform default charset, which is UTF-8 on
        // Android.
        byte[] data = cmxMSG.getBytes();

        return x.encrypt3_1(data, f);
    }

    public static String encrypt2base64(String cmxMSG, byte[] f) {
        Crypto x = new Crypto();
        byte[] data = cmxMSG.getBytes();
        byte[] data2=x.encrypt3_1(data, f);

        // Base64.DEFAULT wraps lines with newlines; decrypt4mbase64 decodes with the same flag.
        return Base64.encodeToString(data2, Base64.DEFAULT);
    }


    public static byte[] encryptBytes(byte[] cmxMSG, byte[] f) {
        Crypto x = new Crypto();
        return x.encrypt3_1(cmxMSG, f);
    }

    public static String decryptStr(byte[] encrypted, byte[] d) {
        Crypto x = new Crypto();
        byte[] f = x.decrypt3_1(encrypted, d);
        return new String(f);
    }
    public static String decrypt4mbase64(String encrypted, byte[] d) {
        Crypto x = new Crypto();
        byte[] f = Base64.decode(encrypted,Base64.DEFAULT);
        f = x.decrypt3_1(f, d);
        return new String(f);
    }


    public static byte[] decryptByte(byte[] encrypted, byte[] d) {
        Crypto x = new Crypto();
        byte[] f = x.decrypt3_1(encrypted, d);

        return f;
    }
}
