/*
 * Sorts pairs by their second field; List.sort is stable, so equal seconds keep their order, and a
 * null second throws.
 */
package com.telnotia.android.ds;

import java.util.ArrayList;

public class PairUtil {
    private static final String TAG = "PairUtil";

    /**
     * Sorts in place, smallest second first.
     */
    public static <F, S extends Comparable<S>> void sortBySecond(ArrayList<Pair<F, S>> pairs) {
        pairs.sort((a, b) -> a.second.compareTo(b.second));
    }
}
