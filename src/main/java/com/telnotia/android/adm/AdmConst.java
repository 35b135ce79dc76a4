/*
 * String constants for sync messages: the key naming a sync type and its like/dislike, post
 * deletion and favourite values.
 */
package com.telnotia.android.adm;

public class AdmConst {
    public static final String SYNC_TYPE_KEY="type";
    public static final String SYNC_TYPE_VAL_LIKE_DISLIKE = "like_dislike";
    public static final String SYNC_TYPE_VAL_POST_DELETION = "post_deletion";
    public static final String SYNC_TYPE_VAL_FAV = "fav";

}
