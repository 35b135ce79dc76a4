/*
 * Deletes the DIR_POST_TEMP and DIR_POSTING folders under internal storage and then recreates the
 * required subfolders. This happens only once the stored interval has passed since the stored
 * editor visit time; both values are kept in settings as strings.
 */
package com.telnotia.android.videoEditor;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.TimeUtil;

public class EditorCleanUp {
	Context context;
	private static String TAG = EditorCleanUp.class.getSimpleName();

	public EditorCleanUp(Context ctx){
		this.context=ctx;

	}



	public void triggerAllCleanup(){
		//triggers cleanup only if the cleanup interval has passed since the last editor visit
		long nowTs= TimeUtil.getTimeStampMillis();
		String lastEditorVisitTsStr=Settings.getSetting(context, EditorSetting.LAST_EDITOR_VISIT_TS,"0");
		// A missing visit timestamp defaults to "0", so the elapsed time is the current epoch time
		// and cleanup runs. A stored value that is not numeric makes parseLong throw
		// NumberFormatException.
		long lastEditorVisitTsLong=Long.parseLong(lastEditorVisitTsStr);
		String lastCleanupIntervalStr=Settings.getSetting(context, EditorSetting.LAST_EDITOR_CLEANUP_INTERVAL, EditorSetting.LAST_EDITOR_CLEANUP_INTERVAL_VAL_10_HR);
		long lastCleanupIntervalLong=Long.parseLong(lastCleanupIntervalStr);
		// With the default interval of 36000000 ms, a visit 11 hours ago triggers cleanup and a
		// visit 9 hours ago does not.
		if((nowTs-lastEditorVisitTsLong)>=lastCleanupIntervalLong){
			Log.d(TAG,"cleaning up editor related files");
			InternalFileHandler ifh=new InternalFileHandler(context);
			//clean post_temp
			String postTempDir=ifh.getInternalDirPath()+"/"+ifh.DIR_POST_TEMP;
			ifh.deleteFolder(postTempDir);
			//clean posting
			String postingDir=ifh.getInternalDirPath()+"/"+ifh.DIR_POSTING;
			ifh.deleteFolder(postingDir);
			//recreate the deleted directories
			ifh.createRequiredSubDirectory();
		}
	}
}
