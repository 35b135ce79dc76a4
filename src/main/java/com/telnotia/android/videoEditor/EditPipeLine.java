/*
 * Builds output file names for the edit steps by putting markers for the applied crop and for
 * compression in front of the original name.
 */
package com.telnotia.android.videoEditor;

public class EditPipeLine {
	public String originalVideoFileName="";
	public String appliedCropOperation="";
	public String lastAppliedCropOperation="";
	public String appliedCompress;
	public boolean isTrimmedToFirst30Sec=false;

	public String getFileNameAfterCrop(){
		String filename=originalVideoFileName;
		if(!appliedCropOperation.equals("")){
			// Example: crop "1x1" on "a.mp4" gives "cropped_1x1_a.mp4", and compression then gives
			// "compressed_cropped_1x1_a.mp4".
			filename="cropped_"+appliedCropOperation+"_"+originalVideoFileName;
		}
		return filename;
	}
	public String getFileNameAfterCropCompress(){
		String filename=getFileNameAfterCrop();
		return "compressed_"+filename;
	}
}
