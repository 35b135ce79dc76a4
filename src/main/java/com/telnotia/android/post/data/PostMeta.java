/*
 * Holds a post's id and tags as strings, filled either from JSON text or from an already parsed
 * JSONObject.
 */
package com.telnotia.android.post.data;

import org.json.JSONObject;

/**
 * post metadata loaded from a json object
 */
public class PostMeta {
    private String postId = "";
    private String tags = "";

    public PostMeta(String metaJSON) {
        // If the JSON is invalid or a key is missing, the exception is printed and the fields keep
        // whatever was set before it. For example, JSON with "id" but no "tags" gives that id and
        // tags of "".
        try {
            JSONObject jsonObject = new JSONObject(metaJSON);
            postId = jsonObject.getString(PostConst.POSTID);
            tags = jsonObject.getString(PostConst.TAGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PostMeta(JSONObject json) {
        try {
            postId = json.getString(PostConst.POSTID);
            tags = json.getString(PostConst.TAGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields stay "" until the setters fill them.
     */
    public PostMeta() {

    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
