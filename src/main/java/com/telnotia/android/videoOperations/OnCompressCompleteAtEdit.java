/*
 * Callback that gets the output video size, a status and a file name.
 */
package com.telnotia.android.videoOperations;

public interface OnCompressCompleteAtEdit {
	public void onCompressCompleteAtEdit(long videoW, long videoH, String status,String fileName);
}
