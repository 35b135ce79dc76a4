/*
 * Callback run when a scroll begins; UnifiedShortsFragment implements it to insert queued posts.
 */
package com.telnotia.android.videoPlayer;

public interface OnScrollStartListener {
    boolean onScrollStart();
}
