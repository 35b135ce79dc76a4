/*
 * Records a like or dislike of a post as a signed database entry and caches each post's state in
 * memory. performLikeDislike stores through LikeDBShim and then evicts that post's cached entry,
 * so getLikeDislikeState fetches the updated value from the database on its next call.
 */
package com.telnotia.android.interactions;

import android.content.Context;

import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.db.likeDB.LikeDBShim;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.ChecksumCalculator;

import java.util.HashMap;

public class LikesDislikes {
    private static LikesDislikes instance;
    Context context;
    private static HashMap<String, String> cache;
    private static int cache_size = 8;

    /**
     * Only the first call's context is kept; contexts passed later are ignored.
     */
    public static LikesDislikes getInstance(Context context) {
        if (instance == null)
            instance = new LikesDislikes(context);
        return instance;
    }

    private LikesDislikes(Context context) {
        this.context = context;
        cache = new HashMap<>();
    }

    public void performLikeDislike(String postid, String likesdislkie){
        Profile userProfile = new Profile(context);
        String userPublicKey = userProfile.getPubKfromStorageB64x();
        String message = "{\"post_id\":\""+postid+"\",\"type\":\""+likesdislkie+"\",\"user_id\":\""+userPublicKey+"\"}";
        // Hashing this exact string with SHA-256 makes the id deterministic: the same post, type
        // and user key always map to one id.
        String LikesDislikeId = ChecksumCalculator.calculateChecksumStringBase64x(message,"SHA-256");

        byte[] LikesDislikeIdBytes = CryptoUtils.base64xToByteArray(LikesDislikeId);
        String userSignature = userProfile.signMessage(LikesDislikeIdBytes).getJSONString();

        LikeDBShim shim = new LikeDBShim(context);
        shim.performLikeDislikeOperation(LikesDislikeId,postid,userSignature,likesdislkie);

        if(cache == null)
            cache = new HashMap<>();
        if(cache.containsKey(postid))
            cache.remove(postid);
    }

    public String getLikeDislikeState(String postid){
        LikeDBShim shim = new LikeDBShim(context);
        if(cache == null)
            cache = new HashMap<>();
        if(cache.containsKey(postid))
            return cache.get(postid);
        String likedislike = shim.getLikeOrDislike(postid);
        // The map is cleared once it holds more than 8 entries: with 9 cached, a miss empties it
        // and stores only the new entry.
        if(cache.size() > cache_size)
            cache.clear();
        cache.put(postid, likedislike);
        return likedislike;
    }
}
