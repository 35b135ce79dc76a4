/*
 * Converts text to and from a gzip-compressed, Base64-encoded string, and decompress reverses
 * compress. Both methods return null or empty input unchanged.
 */
package com.telnotia.android.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TextCompressor {
    public static String compress(String str) throws IOException {
        if (str == null || str.isEmpty()) {
            return str;
        }

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // Try-with-resources closes the gzip stream before toByteArray runs, and closing it writes
        // the gzip trailer. Reading the bytes any earlier would give incomplete data.
        try (GZIPOutputStream gzipOut = new GZIPOutputStream(bao)) {
            gzipOut.write(str.getBytes("utf-8"));
        }

        byte[] compressedBytes = bao.toByteArray();
        // Base64.DEFAULT breaks long output into lines with newlines, and Base64.decode in
        // decompress accepts them.
        return Base64.encodeToString(compressedBytes, Base64.DEFAULT);
    }

    public static String decompress(String compressedStr) throws IOException {
        if (compressedStr == null || compressedStr.isEmpty()) {
            return compressedStr;
        }

        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException. Valid
        // Base64 that is not gzip data makes the GZIPInputStream constructor throw an IOException.
        byte[] compressedBytes = Base64.decode(compressedStr, Base64.DEFAULT);
        ByteArrayInputStream bai = new ByteArrayInputStream(compressedBytes);
        try (GZIPInputStream gzipIn = new GZIPInputStream(bai);
             ByteArrayOutputStream outStr = new ByteArrayOutputStream()) {
            // Reads in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzipIn.read(buffer)) != -1) {
                outStr.write(buffer, 0, len);
            }
            return outStr.toString("utf-8");
        }
    }
}
