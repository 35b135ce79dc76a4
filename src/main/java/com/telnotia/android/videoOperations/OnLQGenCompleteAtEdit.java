package com.telnotia.android.videoOperations;

public interface OnLQGenCompleteAtEdit {
	/**
	 * Callback after LQ generation, carrying both paths, the file name, and video and thumbnail
	 * sizes.
	 */
	public void onLQGenCompleteAtEdit(String inputPath,String outputPath,String filename,String folderpath,long vidW,long vidH,long thumbW, long thumbH);
}
