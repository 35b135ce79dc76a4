/*
 * Keeps decoded bitmaps in one process-wide map keyed by file path, so each file is decoded only
 * on its first request. On a miss, a map that already holds ten or more entries is emptied before
 * the new bitmap is decoded, which keeps memory bounded without tracking which entries were used.
 */
package com.telnotia.android.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class BitmapCache {
    private static BitmapCache instance;
    private static  HashMap<String,Bitmap> cache;
    private static final int cache_size = 9;

    public static BitmapCache getInstance(){
        if(instance==null){
            instance = new BitmapCache();
        }
        return instance;
    }

    private BitmapCache(){
        if(cache == null){
            cache = new HashMap<String,Bitmap>();
        }
    }

    public Bitmap getBitmap(String imagePath){
        if(cache.containsKey(imagePath)){
            return cache.get(imagePath);
        }else{
            // With the limit of nine, the map grows to ten entries, and the next miss drops every
            // cached bitmap at once, not just the oldest.
            if(cache.size() > cache_size){
                cache.clear();
            }

            Bitmap b = BitmapFactory.decodeFile(imagePath);
            cache.put(imagePath,b);
            return b;
        }
    }
}
