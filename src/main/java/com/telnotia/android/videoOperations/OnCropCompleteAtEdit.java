package com.telnotia.android.videoOperations;

public interface OnCropCompleteAtEdit {
	/**
	 * VideoCropTask passes the aspect width and height first, then the crop size, with status
	 * "success" or "failed".
	 */
	public void onCropCompleteAtEdit(int orirentation,int vidOriginalHeight,long newcropw,long newcroph,String status);
}
