/*
 * Setting keys for the editor visit time and the cleanup interval, plus a default interval.
 */
package com.telnotia.android.videoEditor;

public class EditorSetting {
	public static String LAST_EDITOR_VISIT_TS = "lastEditorVisitTs";
	public static String LAST_EDITOR_CLEANUP_INTERVAL="lastEditorCleanupInterval";
	/**
	 * Ten hours in milliseconds.
	 */
	public static String LAST_EDITOR_CLEANUP_INTERVAL_VAL_10_HR="36000000";
}
