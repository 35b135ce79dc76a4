/*
 * Gives callers fav operations, each of which opens a FavDBManager, does one step and closes it.
 * performFavUnfavOperation records a fav or unfav for a channel: it reads the stored fav type to
 * learn whether the channel already has a row, then inserts a new row or rewrites the existing
 * one, marked unsynced with "0". getAllUnsyncFavUnfav lists the rows still marked "0", and
 * updateFavSyncStatus later sets each row's flag by fav_id.
 */
package com.telnotia.android.db.favDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.TimeUtil;

import java.util.ArrayList;

public class FavDBShim {

    static String TAG = "likeDBShim";
    Context context;

    public FavDBShim(Context context) {
        this.context = context;
    }

    public void createTable() {

        FavDBManager favDBManager = new FavDBManager(context);
        favDBManager.open().createTable();
        favDBManager.close();
    }


    public void performFavUnfavOperation( String fav_id,String channel_id,String sign,String fav_type ){

      // An empty string here is taken to mean the channel has no row yet.
      String query_result=  getFavOrUnfav(channel_id);
        FavDBManager favDBManager = new FavDBManager(context);
        favDBManager.open();
        // On update this replaces the old timestamp, so the row keeps the time of the latest
        // toggle.
        String timestamp=TimeUtil.getTimeStampMillisString();
        if(query_result.equals("")){
            //insert
            favDBManager.insert(fav_id, channel_id, timestamp, sign, fav_type, "0");
        }else{
            //update
            updateFav(fav_id, channel_id, sign, fav_type, timestamp, "0");
        }
        favDBManager.close();
    }



    /**
     * Argument order differs from FavDBManager.updateFav; timestamp and sign swap places
     * in the call below.
     */
    public void updateFav(String fav_Id,String channel_id,String sign,String fav_type,String timestamp,String is_synced){

        FavDBManager favDBManager = new FavDBManager(context);
        favDBManager.open();

        int res=favDBManager.updateFav(fav_Id, channel_id, timestamp, sign, fav_type, is_synced);
        Log.d(TAG, "Update fav rowChanged:"+res);
        favDBManager.close();
    }




    /**
     * Returns the channel's fav_type text, or an empty string when there is no row or the column
     * is null. With UNIQUE channel_id the loop runs at most once.
     */
    public String getFavOrUnfav(String channelId) {

        String favOrUnfav= "";


        FavDBManager favDBManager = new FavDBManager(context);
        favDBManager.open();

        Cursor c = favDBManager.fetchFavCol(channelId);


        if (c.moveToFirst()) {
            do {
                String temp = c.getString(c.getColumnIndex(FavDBHelper.FAV_TYPE));

                if (temp != null) {
                    favOrUnfav = temp;
                }

                Log.d(TAG, " " + channelId + " " + "FAV:" + favOrUnfav);

            } while (c.moveToNext());
        }
        c.close();
        favDBManager.close();


        return favOrUnfav;
    }


    /**
     * Builds one FAV per row flagged "0", and returns an empty list when none match. fav_type is
     * stored as TEXT but read with getInt, so SQLite converts it; for example "1" reads as 1.
     */
    public ArrayList<FAV> getAllUnsyncFavUnfav(){
        ArrayList<FAV> fav_list =new ArrayList<>();
        FAV fav;


        FavDBManager favDBManager = new FavDBManager(context);
        favDBManager.open();

        Cursor c = favDBManager.fetchAllUnsyncedFav();


        if (c.moveToFirst()) {
            do {
                String fav_Id = c.getString(c.getColumnIndex(FavDBHelper.FAV_ID));
                String channel_id = c.getString(c.getColumnIndex(FavDBHelper.CHANNEL_ID));
                String sign = c.getString(c.getColumnIndex(FavDBHelper.SIGN));
                String timestamp = c.getString(c.getColumnIndex(FavDBHelper.TIMESTAMP));
                int fav_type = c.getInt(c.getColumnIndex(FavDBHelper.FAV_TYPE));
                String is_synced = c.getString(c.getColumnIndex(FavDBHelper.IS_SYNCED));
                // Argument order is timestamp before sign, unlike the order of the reads above.
                fav = new FAV(fav_Id,channel_id,timestamp,sign,fav_type,is_synced);
                fav_list.add(fav);

                Log.d(TAG, " " + fav_Id + " " + "type:" + fav_type+" "+"isSynced:"+is_synced);

            } while (c.moveToNext());
        }
        c.close();
        favDBManager.close();
        return fav_list;
    }




    /**
     * Returns true only when a row with that fav_id existed and its flag was written.
     */
    public boolean updateFavSyncStatus( String fav_id, String is_synced ){

        FavDBManager favDBManager = new FavDBManager(context);
        favDBManager.open();

        int res=favDBManager.updateFavWhetherSynced(fav_id, is_synced);
        Log.d(TAG, "Update fav rowChanged:"+res);
        favDBManager.close();

        return res>0;
    }


}
