/*
 * Static ad load flags that AdEngine reads before loading or showing ads.
 */
package com.telnotia.android.ads;

public class AdConst {
    public static boolean isIntLoaded = false;
    public static boolean isIntLoading = false;
    public static boolean isMetaAdIntLoaded = false;
}
