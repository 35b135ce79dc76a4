/*
 * Builds a random name from one word of each ten-word list followed by a four-digit number from
 * 1000 to 9999, so 10 x 10 x 9000 names are possible.
 */
package com.telnotia.android.utils;

/**
 * Made-up names, e.g. "CalmRiver4821".
 */
public class WordOps {
    private static final String TAG = "WordOps";

    private static final String[] FIRST = {"Calm", "Bright", "Swift", "Happy", "Silent", "Golden", "Brave", "Lucky", "Blue", "Wild"};
    private static final String[] SECOND = {"River", "Falcon", "Tiger", "Cloud", "Maple", "Comet", "Pixel", "Lotus", "Stone", "Wave"};

    public static String randomChannelName() {
        return FIRST[RandomNumberUtil.randomNumberBetween(0, FIRST.length)]
                + SECOND[RandomNumberUtil.randomNumberBetween(0, SECOND.length)]
                + RandomNumberUtil.randomNumberNdigit(4);
    }
}
