/*
 * Entry 1 of the table is G and each later entry k is entry k−1 plus G via ECadd; multiples8Bytes
 * stays null until initialize8Bytes runs.
 */
package com.telnotia.android.crypto;

import java.math.BigInteger;

/**
 * Table of the base point's multiples k·G for every one-byte k (0..255).
 */
public class ECK1Constant {
    private static final String TAG = "ECK1Constant";

    public static ECPoint[] multiples8Bytes;

    public static void initialize8Bytes() {
        ECK1 curve = new ECK1();
        ECPoint[] table = new ECPoint[256];
        // Slot 0 holds the point (0, 0); the loop never adds to it.
        table[0] = new ECPoint(BigInteger.ZERO, BigInteger.ZERO);
        table[1] = curve.G;
        for (int k = 2; k < 256; k++) {
            table[k] = curve.ECadd(table[k - 1], curve.G);
        }
        multiples8Bytes = table;
    }
}
