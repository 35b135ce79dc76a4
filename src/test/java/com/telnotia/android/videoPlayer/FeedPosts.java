/*
 * Builds posts for the feed tests in the form the app stores received posts. One clip is made once
 * and cached. receive() signs a meta JSON, writes it and a copy of the clip into a download folder
 * named by the signature's msg, then adds a "received" PostDB row. Callers must create the
 * database and the download subdirectories first, as FeedTest.storeTwoPosts does.
 */
package com.telnotia.android.videoPlayer;


import android.content.Context;

import com.telnotia.android.HostMedia;
import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.db.postDB.PostDBManager;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.utils.JsonSorter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/** Posts received from other channels, stored as SocketClient stores them, each with a real video made by ffmpeg. */
public class FeedPosts {
    /**
     * Static, so the first generated clip is reused by every later call in the same JVM; the
     * synchronized accessor keeps two threads from each making one.
     */
    private static File video;

    /** A 1 s 360x640 H.264 video, made once. */
    public static synchronized File video() throws Exception {
        // The temp file is created empty and HostMedia.clip writes the clip into it.
        if (video == null) {
            video = HostMedia.clip(File.createTempFile("feed", ".mp4"));
        }
        return video;
    }

    /** Signed meta and video in DIR_DOWNLOAD/&lt;id&gt;, a "received" PostDB row; returns the post id. */
    public static String receive(Context ctx, String channel, String description, long postDate, long receivedAt) throws Exception {
        InternalFileHandler ifh = new InternalFileHandler(ctx);
        // The file id "v.mp4" must match the name the clip is copied to below, and its size is the
        // real clip length.
        JSONObject file = new JSONObject().put("id", "v.mp4").put("type", "video").put("description", "fd")
                .put("size", video().length()).put("duration", 1000).put("width", 360).put("height", 640);
        // The channel id is "ch" + name + "0123456789", so "Harbour" gives "chHarbour0123456789",
        // the id the subscribe and info tests look up.
        JSONObject meta = new JSONObject().put("version", "1.0").put("channel_id", "ch" + channel + "0123456789")
                .put("channel_name", channel).put("channel_description", "About " + channel).put("channel_logo", "")
                .put("post_title", "new post").put("post_description", description).put("post_date", postDate)
                .put("post_type", "short_vid").put("sfw", new JSONObject().put("sfwArr", new JSONArray().put(90.0)).put("sfwScore", 90.0))
                .put("files", new JSONArray().put(file));
        // The stored JSON is the signed meta with its keys sorted recursively.
        String signed = JsonSorter.sortJsonByKeysRecursively(JsonSign.signJson(ctx, 3, meta.toString()));
        // The post id is the signature's msg field, so the folder, the meta file name and the DB
        // row all depend on the signed content.
        String id = new JSONObject(signed).getJSONObject("sign").getString("msg");
        ifh.writeToFile(ifh.DIR_DOWNLOAD + "/" + id, id, signed);
        // Files.copy without REPLACE_EXISTING throws if v.mp4 already exists, so a second receive
        // that yields the same id fails here.
        Files.copy(video().toPath(), new File(ifh.getFullPath(ifh.DIR_DOWNLOAD + "/" + id, "v.mp4")).toPath());
        PostDBManager db = new PostDBManager(ctx);
        db.open();
        // The receive time is stored as a string and is the feed's sort key; "received" is the
        // status and "90" the score.
        db.insert1PostOnReceive(id, "", "", "", String.valueOf(receivedAt), "Shorts", String.valueOf(video().length()), "received", "90");
        db.close();
        return id;
    }
}
