/*
 * Gives the rest of the app one-call access to stored channel info. Each public method creates its
 * own ChannelInfoDBManager, opens it, does its work and closes it, so no database state is held
 * between calls. Reads go through fetchAChannelInfo and turn the first row into either a JSON
 * string or the bare name. Writes upsert a ChannelInfo by checking for an existing channel_id and
 * then updating or inserting.
 */
package com.telnotia.android.db.channelInfoDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.clients.datas.ChannelInfo;

import org.json.JSONObject;

public class ChannelInfoDBShim {
    Context context;
    public ChannelInfoDBShim(Context context){
        this.context = context;
    }
    public void createTable(){
        // The manager is opened first because ChannelInfoDBManager.createTable uses the helper
        // that open creates.
        ChannelInfoDBManager channelInfoDBManager = new ChannelInfoDBManager(context);
        channelInfoDBManager.open();
        channelInfoDBManager.createTable();
        channelInfoDBManager.close();
    }
    public String getChannelInfoJSONFromDB(String channel) {

        ChannelInfoDBManager channelInfoDBManager = new ChannelInfoDBManager(context);
        channelInfoDBManager.open();

        String updatedTimestamp, description, name, dp, id;
        // If no row matches, every field stays empty and the JSON still carries all six keys, each
        // with an empty value.
        id = updatedTimestamp = description = name = dp = "";

        Cursor channelCursor = channelInfoDBManager.fetchAChannelInfo(channel);

        if (channelCursor != null && channelCursor.moveToFirst()) {
            id = channelCursor.getString(channelCursor.getColumnIndex(
                    ChannelInfoDBHelper.CHANNEL_ID));
            updatedTimestamp = channelCursor.getString(channelCursor.getColumnIndex(
                    ChannelInfoDBHelper.UPDATED_TIMESTAMP));
            description = channelCursor.getString(channelCursor.getColumnIndex(
                    ChannelInfoDBHelper.CHANNEL_DESC));
            name = channelCursor.getString(channelCursor.getColumnIndex(
                    ChannelInfoDBHelper.CHANNEL_NAME));

            dp = channelCursor.getString(channelCursor.getColumnIndex(
                    ChannelInfoDBHelper.DP_PATH));
        }
        channelCursor.close();
        // Example: a row with id c1, updated_ts 5, description He said "hi", name N and dp p
        // yields {"id":"c1","timestamp":"5","sign":"","description":"He said
        // \"hi\"","name":"N","dp":"p"}, because only description and name pass through
        // JSONObject.quote.
        channelInfoDBManager.close();
        // "sign" is always written as an empty string. Description and name are quoted as JSON
        // strings (a NULL one gives ""); a NULL id, timestamp or dp is concatenated as the text
        // null inside the quotes.
        return "{" + "\"id\":\"" + id + "\",\"timestamp\":\"" +
                updatedTimestamp + "\",\"sign\":\"\",\"description\":" +
                JSONObject.quote(description) + ",\"name\":" + JSONObject.quote(name) + ",\"dp\":\"" + dp + "\"}";
    }

    public String getChannelName(String channel) {
        String name, dp;
        // Returns an empty string when no row matches; a stored NULL name comes back as null.
        name = dp = "";

        ChannelInfoDBManager channelInfoDBManager = new ChannelInfoDBManager(context);
        channelInfoDBManager.open();
        Cursor channelCursor = channelInfoDBManager.fetchAChannelInfo(channel);

        if (channelCursor != null && channelCursor.moveToFirst()) {

            name = channelCursor.getString(channelCursor.getColumnIndex(
                    ChannelInfoDBHelper.CHANNEL_NAME));

            dp = channelCursor.getString(channelCursor.getColumnIndex(
                    ChannelInfoDBHelper.DP_PATH));
        }
        channelCursor.close();
        channelInfoDBManager.close();
        return name;
    }
    public void saveMyOwnChannelInfo(){
        // Builds a ChannelInfo from ChannelInfo.createChannelInfo(context) and stores it through
        // the same upsert that saveChannelInfoToDB uses for any other channel.
        ChannelInfo myChannelInfo =  new ChannelInfo(ChannelInfo.createChannelInfo(context));
        saveChannelInfoToDB(myChannelInfo);
    }
    public void saveChannelInfoToDB(ChannelInfo channelInfo) {
        // A null channelInfo is ignored without opening the database.
        if ( channelInfo != null ) {
            String channelID = channelInfo.getChannelID();

            String description = channelInfo.getDescription();
            String name = channelInfo.getName();
            String updatedTimestamp = channelInfo.getUpdatedTimestamp();
            String dp =channelInfo.getDP();

            ChannelInfoDBManager channelInfoDBManager = new ChannelInfoDBManager(context);
            channelInfoDBManager.open();

            // Updates when a row with this channel_id exists and inserts otherwise, so each
            // channel keeps a single row.
            if (channelInfoDBManager.isTheChannelExists(channelID))
                channelInfoDBManager.updateChannelInfo(channelID, name, description, updatedTimestamp, dp);
            else
                channelInfoDBManager.insertChannelInfo(channelID, name, description, updatedTimestamp, dp);

            channelInfoDBManager.close();
        }
    }
}
