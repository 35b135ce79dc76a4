package com.telnotia.android.videoOperations;

public interface OnTrimmerCompleteAtEdit {
	/**
	 * Callback after trimming, carrying the input and output paths and an action string.
	 */
	public void onTrimmerCompleteAtEdit(String inputPath,String outputPath,String action);
}
