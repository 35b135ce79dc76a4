package com.telnotia.android.videoOperations;

public interface OnTrimmerCompleteAtEdit {
	/**
	 * Callback after trimming, carrying the status, the file name and the input path.
	 */
	public void onTrimmerCompleteAtEdit(String status,String fileName,String inputPath);
}
