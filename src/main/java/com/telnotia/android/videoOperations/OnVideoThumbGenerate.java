/*
 * Single-method callback that passes one file name string.
 */
package com.telnotia.android.videoOperations;

public interface OnVideoThumbGenerate {
	public void onVideoThumbGenerate(String filename);
}
