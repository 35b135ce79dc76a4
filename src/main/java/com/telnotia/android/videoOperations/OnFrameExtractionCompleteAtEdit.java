package com.telnotia.android.videoOperations;

public interface OnFrameExtractionCompleteAtEdit {
	/**
	 * Callback after frame extraction, carrying a status string and the file name.
	 */
	public void onFrameExtractionCompleteAtEdit(String status,String fileName);
}
