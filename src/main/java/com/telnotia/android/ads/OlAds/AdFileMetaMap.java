/*
 * Keeps one shared, thread-safe map from ad ID to its parsed metadata. Metadata stored when the ad
 * list arrives can then be found again by the same ID once that ad's file has downloaded.
 */
package com.telnotia.android.ads.OlAds;

import java.util.concurrent.ConcurrentHashMap;

public class AdFileMetaMap {
    private static AdFileMetaMap instance = null;
    public ConcurrentHashMap<String, AdMeta> adMetaMap = null;

    private AdFileMetaMap() {
        createAdMetaMap();
    }

    /**
     * Synchronized so that racing first calls still build only a single instance.
     */
    public static synchronized AdFileMetaMap getInstance() {
        if (instance == null)
            instance = new AdFileMetaMap();
        return instance;
    }

    public void createAdMetaMap() {
        if (adMetaMap == null)
            adMetaMap = new ConcurrentHashMap<String, AdMeta>();
    }

    public void addNewToAdMetaMap(String key, AdMeta adMeta) {
        adMetaMap.put(key, adMeta);
    }

    public AdMeta getAdmeta(String key) {
        return adMetaMap.get(key);
    }

    public void delAdmeta(String key) {
        adMetaMap.remove(key);
    }


}
