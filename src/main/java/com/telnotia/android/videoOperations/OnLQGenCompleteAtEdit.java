package com.telnotia.android.videoOperations;

public interface OnLQGenCompleteAtEdit {
	/**
	 * Callback after LQ generation, carrying the status, the file name, the compressed and LQ file
	 * names, and the video and LQ sizes.
	 */
	public void onLQGenCompleteAtEdit(String status,String fileName,String compressedFileName,String lqFileName,long videoW,long videoH,long lqW, long lqH);
}
