package com.telnotia.android.videoOperations;

public interface OnFrameExtractionCompleteAtEdit {
	/**
	 * Callback after frame extraction, carrying the result path and a status string.
	 */
	public void onFrameExtractionCompleteAtEdit(String path,String status);
}
