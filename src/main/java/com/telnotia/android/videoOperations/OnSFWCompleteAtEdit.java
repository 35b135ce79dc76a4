package com.telnotia.android.videoOperations;

public interface OnSFWCompleteAtEdit {
	/**
	 * Callback carrying the per-frame SFW scores and the file name.
	 */
	public void onSFWCompleteAtEdit(float[] sfwScores,String fileName);
}
