/*
 * Holds the JSON key names that PostMeta reads from post metadata.
 */
package com.telnotia.android.post.data;

public class PostConst {
    public static String POSTID ="id";
    public static String TAGS="tags";
}
