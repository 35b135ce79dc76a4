/*
 * Callback that gets the aspect values, the crop size and a status.
 */
package com.telnotia.android.videoOperations;

public interface OnCropCompleteAtEdit {
	public void onCropCompleteAtEdit(int aspectW,int aspectH,long cropW,long cropH,String status);
}
