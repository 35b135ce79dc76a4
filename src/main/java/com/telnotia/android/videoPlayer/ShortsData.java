/*
 * Holds what the shorts player needs for one post: file paths and pixel sizes of a high-quality
 * and a low-quality video, the channel's name, description, key and logo path, the post
 * description, a display time, the post directory and an SFW score. The static fillShortsData
 * builds an instance from the post's metadata JSON, which it reads through Post and parses with
 * MetaParser. It resolves file IDs to full paths with InternalFileHandler. The two description
 * getters turn a null field into an empty string, so callers can use the result directly.
 */
package com.telnotia.android.videoPlayer;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.post.Post;
import com.telnotia.android.utils.MetaParser;
import com.telnotia.android.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortsData {
    private String postId;
    private String videoPath;
    private String lQVideoPath;
    private String channelName;
    private String channelDescription;
    private String channelPubk;
    private String channelDPPath;
    private String videoTime;
    private String videoDescription;
    private String postDirectory;
    private Long sfwScore;
    /**
     * Pixel width and height of the high-quality video file, taken from its metadata entry; they
     * stay null when the post has no "video" entry.
     */
    private Long hQVidW,hQVidH;
    private Long lQVidW,lQVidH;

    private static String TAG="ShortsData";

    public ShortsData(String postId) {
        this.postId = postId;
        // Starting from an empty string lets fillShortsData test for a missing logo with
        // equals("") without a null check.
        this.channelDPPath="";
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelDescription() {
        if (channelDescription==null){
            channelDescription="";
        }
        return channelDescription;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public String getChannelPubk() {
        return channelPubk;
    }

    /**
     * Keeps characters 2 to 5 and the last four, joined by two dots: "0x12345678abcd" gives
     * "1234..abcd". The key needs at least six characters, or substring throws
     * StringIndexOutOfBoundsException; a null key throws NullPointerException.
     */
    public String getChannelPubkShort(){
        return channelPubk.substring(2,6)  + ".." +
                channelPubk.substring(channelPubk.length() - 4);
    }

    public void setChannelPubk(String channelPubk) {
        this.channelPubk = channelPubk;
    }

    public String getChannelDPPath() {
        return channelDPPath;
    }

    public void setChannelDPPath(String channelDPPath) {
        this.channelDPPath = channelDPPath;
    }

    public String getVideoDescription() {
        if (videoDescription==null){
            videoDescription="";
        }
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getPostDirectory() {
        return postDirectory;
    }

    public void setPostDirectory(String postDirectory) {
        this.postDirectory = postDirectory;
    }

    public Long getSfwScore() {
        return sfwScore;
    }

    public void setSfwScore(Long sfwScore) {
        this.sfwScore = sfwScore;
    }

    public String getlQVideoPath() {
        return lQVideoPath;
    }

    public void setlQVideoPath(String lQVideoPath) {
        this.lQVideoPath = lQVideoPath;
    }

    public Long gethQVidW() {
        return hQVidW;
    }

    public void sethQVidW(Long hQVidW) {
        this.hQVidW = hQVidW;
    }

    public Long gethQVidH() {
        return hQVidH;
    }

    public void sethQVidH(Long hQVidH) {
        this.hQVidH = hQVidH;
    }

    public Long getlQVidW() {
        return lQVidW;
    }

    public void setlQVidW(Long lQVidW) {
        this.lQVidW = lQVidW;
    }

    public Long getlQVidH() {
        return lQVidH;
    }

    public void setlQVidH(Long lQVidH) {
        this.lQVidH = lQVidH;
    }

    /**
     * Returns null for an empty postId and otherwise a filled instance. Each file entry is sorted
     * by its type: "channel_logo" records only the file ID, while "video" and "videoLQ" record a
     * full path plus width and height. Other types are ignored, and when a type repeats, the later
     * entry overwrites the earlier one.
     */
    public static ShortsData fillShortsData(String postId, Context context){
        ShortsData postShortData=null;
        Post post = new Post(context);
        InternalFileHandler ifh = new InternalFileHandler(context);
        String metaJsonString;
        MetaParser metaParser;
        String postDir;
        JSONArray filesArray;
        JSONObject fileObject;
        String fileID, fileFullPath, fileType;

        if (!postId.equals("")) {
            postShortData = new ShortsData(postId);

            metaJsonString = post.getMetaJSON(postId);
            postDir=post.getPostDir(postId);
            postShortData.setPostDirectory(postDir);
            metaParser = new MetaParser(metaJsonString);
            filesArray = metaParser.getFilesArray();
            for (int i = 0; i < filesArray.length(); i++) {
                fileObject = metaParser.jsonArrayToObject(filesArray, i);
                fileID = metaParser.getFileID(fileObject);
                // Files live under the post's own folder, postDir plus "/" plus postId; with
                // postDir "posts" and postId "abc", the folder passed is "posts/abc". The path is
                // computed for every entry, even for those the switch ignores.
                fileFullPath = ifh.getFullPath(postDir+"/"+postId, fileID);
                fileType = metaParser.getFileType(fileObject);
                switch (fileType) {
                    case "channel_logo":
                        postShortData.setChannelDPPath(metaParser.getFileID(fileObject));
                        break;
                    case "video":
                        postShortData.setVideoPath(fileFullPath);
                        postShortData.sethQVidW(metaParser.getFileVideoWidth(fileObject));
                        postShortData.sethQVidH(metaParser.getFileVideoHeight(fileObject));
                        break;
                    case "videoLQ":
                        postShortData.setlQVideoPath(fileFullPath);
                        postShortData.setlQVidW(metaParser.getFileVideoWidth(fileObject));
                        postShortData.setlQVidH(metaParser.getFileVideoHeight(fileObject));
                        break;
                }
            }
            // The logo ID becomes a full path only after the loop ends, so with no logo entry the
            // field keeps the empty string set by the constructor.
            if (!postShortData.getChannelDPPath().equals("")){
                String fullPath=ifh.getFullPath(postDir+"/"+postId, postShortData.getChannelDPPath());
                Log.d("SF","fullPath:"+fullPath);
                postShortData.setChannelDPPath(fullPath);
            }
            postShortData.setChannelName(metaParser.getChannelName());
            postShortData.setChannelPubk(metaParser.getChannelID());
            postShortData.setVideoDescription(metaParser.getPostDescription());
            // The post date is turned into display text here, so the stored time is a formatted
            // string rather than a timestamp.
            postShortData.setVideoTime(TimeUtil.humanReadableTime(context, metaParser.getPostDate()));
            postShortData.setSfwScore(metaParser.getSFWScore());

        }

        return postShortData;
    }

}
