/*
 * Records a fav or unfav of a channel as a signed database entry and caches each channel's state
 * in memory. performFavUnfav writes through FavDBShim and then evicts that channel's entry, so the
 * next getFavUnfavState call reads the new value from the database.
 */
package com.telnotia.android.interactions;

import android.content.Context;

import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.db.favDB.FavDBShim;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.ChecksumCalculator;

import java.util.HashMap;

public class FavUnfav {
    private static FavUnfav instance;
    Context context;
    private static HashMap<String, String> cache;
    private static int cache_size = 8;

    /**
     * Later calls ignore the context they pass and reuse the first instance.
     */
    public static FavUnfav getInstance(Context context) {
        if (instance == null)
            instance = new FavUnfav(context);
        return instance;
    }

    private FavUnfav(Context context) {
        this.context = context;
        cache = new HashMap<>();
    }

    public void performFavUnfav(String channel_id, String favunfav){
        Profile userProfile = new Profile(context);
        String userPublicKey = userProfile.getPubKfromStorageB64x();
        String message = "{\"type\":\""+favunfav+"\",\"channel_id\":\""+channel_id+"\",\"user_id\":\""+userPublicKey+"\"}";
        // The id is the SHA-256 of this exact string, so the same type, channel and user always
        // give the same id.
        String FavUnfavId = ChecksumCalculator.calculateChecksumStringBase64x(message,"SHA-256");

        // The signature covers the decoded hash bytes, not the message text.
        byte[] FavUnfavIdBytes = CryptoUtils.base64xToByteArray(FavUnfavId);
        String userSignature = userProfile.signMessage(FavUnfavIdBytes).getJSONString();

        FavDBShim shim = new FavDBShim(context);
        shim.performFavUnfavOperation(FavUnfavId,channel_id,userSignature,favunfav);

        if(cache == null)
            cache = new HashMap<>();
        if(cache.containsKey(channel_id))
            cache.remove(channel_id);
    }

    public String getFavUnfavState(String channel_id){
        FavDBShim shim = new FavDBShim(context);
        if(cache == null)
            cache = new HashMap<>();
        if(cache.containsKey(channel_id))
            return cache.get(channel_id);
        String favunfav = shim.getFavOrUnfav(channel_id);
        // A miss with 9 entries cached empties the map first, so the map never holds more than 9
        // entries.
        if(cache.size() > cache_size)
            cache.clear();
        cache.put(channel_id, favunfav);
        return favunfav;
    }
}
