package com.telnotia.android.videoOperations;

public interface OnSFWCompleteAtEdit {
	/**
	 * Callback carrying the avgs array and the file name fn.
	 */
	public void onSFWCompleteAtEdit(float[] avgs,String fn);
}
