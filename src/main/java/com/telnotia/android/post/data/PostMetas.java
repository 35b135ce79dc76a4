/*
 * Collects PostMeta objects parsed from a JSON array and keeps its own count next to the list.
 */
package com.telnotia.android.post.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostMetas {
    private int count = 0;
    private ArrayList<PostMeta> postMetas = new ArrayList<PostMeta>();

    public PostMetas(String jsonPostArray) {
        count = 0;
        // Each array element becomes a PostMeta. If parsing fails at, say, the third of five
        // elements, the first two stay inserted and the rest are skipped.
        try {
            JSONArray jsonPostArrays = new JSONArray(jsonPostArray);
            for (int i = 0; i < jsonPostArrays.length(); i++) {
                JSONObject postJSON = jsonPostArrays.getJSONObject(i);
                PostMeta temp = new PostMeta(postJSON);
                insertPostMeta(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PostMetas() {
        count = 0;
    }

    /**
     * Null is refused with false. The count rises only here, so items added straight to the list
     * from getPostMetas are not counted.
     */
    public boolean insertPostMeta(PostMeta temp) {
        if (temp == null) return false;
        postMetas.add(temp);
        count++;
        return true;
    }

    public int getN() {
        return count;
    }

    public void setN(int count) {
        this.count = count;
    }

    public ArrayList<PostMeta> getPostMetas() {
        return postMetas;
    }

    public void setPostMetas(ArrayList<PostMeta> postMetas) {
        this.postMetas = postMetas;
    }

    /**
     * The bounds check uses count, not the list size, so any i at or above count gives null.
     */
    public PostMeta getPostMeta(int i) {
        if (i < count) return postMetas.get(i);
        return null;
    }
}
