package com.telnotia.android.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Random numbers for picking items and timings (not for keys: crypto has its own generator).
 */
public class RandomNumberUtil {
    private static final String TAG = "RandomNumberUtil";

    /**
     * A number in [min, max), or -1 when max <= min.
     */
    public static int randomNumberBetween(int min, int max) {
        if (max <= min) {
            return -1;
        }
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static long randomNumberBetweenL(long min, long max) {
        if (max <= min) {
            return -1;
        }
        return ThreadLocalRandom.current().nextLong(min, max);
    }

    /**
     * A number with exactly the given count of decimal digits (1..18).
     */
    public static long randomNumberNdigit(int digits) {
        long low = 1;
        for (int i = 1; i < digits; i++) {
            low *= 10;
        }
        return randomNumberBetweenL(low, low * 10);
    }

    /**
     * An index below n drawn in proportion to its weight, or -1 when the weights sum to 0.
     */
    public static int weightedRandomNumber(long[] weights, int n) {
        long total = 0;
        for (int i = 0; i < n; i++) {
            total += weights[i];
        }
        if (total <= 0) {
            return -1;
        }
        long r = randomNumberBetweenL(0, total);
        for (int i = 0; i < n; i++) {
            r -= weights[i];
            if (r < 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * min(n, m) distinct indexes below n, in random order.
     */
    public static ArrayList<Integer> getMrandomLessthanN(int n, int m) {
        ArrayList<Integer> all = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            all.add(i);
        }
        Collections.shuffle(all);
        return new ArrayList<>(all.subList(0, Math.min(n, m)));
    }
}
