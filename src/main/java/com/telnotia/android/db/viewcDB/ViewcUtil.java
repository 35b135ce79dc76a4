/*
 * Moves stored shorts views from the view table into the viewc table as one signed summary.
 * transferShortsOnTimerExpire only lets a transfer start after a minimum interval kept in
 * Settings. transferShortViewToViewc turns up to 25000 of the oldest shorts rows into per-post
 * view counts and watch totals, then signs the summary. It stores the signed text in viewc under
 * the signature's msg field, and deletes the counted view rows only after that insert succeeds.
 */
package com.telnotia.android.db.viewcDB;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.db.viewDB.ViewDBShim;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewcUtil {
	private static String TAG = "ViewcUtil";
	Context context ;
	
	public ViewcUtil(Context context){
		this.context = context ;
	}
	
	/**
	 * Both settings are parsed as longs. For example, with a last run at 1000, an interval of
	 * 600000 and a current time of 700000, the difference is 699000, which is more than 600000, so
	 * the timer has expired. Settings are read with the argument context, while the transfer uses
	 * the constructor's context.
	 */
	public void transferShortsOnTimerExpire(Context context) {
		String lastTSMillis = Settings.getSetting(context, SettingKey.LAST_VIEW_2_VIEWC_TS, SettingKey.LAST_VIEW_2_VIEWC_TS_DEF);
		long lTS = Long.parseLong(lastTSMillis);
		long period = Long.parseLong(Settings.getSetting(context, SettingKey.VIEW_2_VIEWC_MIN_INTERVAL, SettingKey.VIEW_2_VIEWC_MIN_INTERVAL_DEF));
		boolean timerExpired = ( TimeUtil.getTimeStampMillis() - lTS  ) > period ;
		if( timerExpired ){
			// The new timestamp is saved before the transfer, so the next call waits a full
			// interval even if this transfer stops early.
			Settings.setSetting(context, SettingKey.LAST_VIEW_2_VIEWC_TS, TimeUtil.getTimeStampMillisString());
			transferShortViewToViewc();
		} else {
			Log.d(TAG, "timer not expired");
		}
	}
	
	/*
	 * Fetch views from view db, 
	 * package them as signed com_views data and move to viewc db
	 */
	public void transferShortViewToViewc(){
		Log.d(TAG, "transferShortViewToViewc");
		ViewDBShim viewDBShim = new ViewDBShim(context);
		ViewcDBShim viewcDBShim = new ViewcDBShim(context);
		SettingDBShim settingDBShim = new SettingDBShim(this.context);
		// Reads at most 25000 of the oldest shorts rows as one JSON array string.
		String nViewsJsonArrayString = viewDBShim.getOlderNShortsViewsJson(25000);
		try{
			JSONArray shortViewsArray = new JSONArray(nViewsJsonArrayString);
			int shortViewsCount = shortViewsArray.length();
			String minLimitString = settingDBShim.getSetting(SettingKey.MIN_SHORTS_VIEWS_TO_UPDATE);
			// If the setting is empty it is set to "600" and read again. For example, with 450
			// rows 450 < 600, so the method returns and nothing is moved.
			if(minLimitString.equals("")){
				// initialize MIN_SHORTS_VIEWS_TO_UPDATE with 600
				settingDBShim.setSetting(SettingKey.MIN_SHORTS_VIEWS_TO_UPDATE, "600");
			}
			int minLimit = Integer.parseInt(settingDBShim.getSetting(SettingKey.MIN_SHORTS_VIEWS_TO_UPDATE));
			// condition
			if( shortViewsCount < minLimit ){
				return;
			} else {
				HashMap<String, Long> postViewCountMap = new HashMap<String, Long>() ;
				HashMap<String, Long> postViewDurationMap = new HashMap<String, Long>() ;
				 
				ArrayList<String> viewIDsArr = new ArrayList<String>();
				for( int i = 0; i < shortViewsArray.length(); i++ ){
					JSONObject viewObj = shortViewsArray.getJSONObject(i);
					String viewId = "";
					if( viewObj.has("view_id")){
						viewId = viewObj.getString("view_id");
					}
					String postId = "";
					if( viewObj.has("post")){
						postId = viewObj.getString("post");
					}
					String duration = "";
					if( viewObj.has("duration")){
						duration= viewObj.getString("duration");
					}
					String type = "";
					if( viewObj.has("type")){
						type= viewObj.getString("type");
					}
					// Rows missing any of the four fields, or whose type is not "shorts", are
					// skipped and never deleted. A non-numeric duration makes parseLong throw,
					// which ends the whole transfer in the outer catch.
					if( !type.equals("") && !postId.equals("") && !viewId.equals("") && !duration.equals("") && type.equals("shorts")){
						
						// The id is collected before its counts are added, so every counted row is
						// deleted later.
						viewIDsArr.add(viewId);						
						
						// view count data
						if(postViewCountMap.containsKey(postId)){
							long currCnt = postViewCountMap.get(postId);
							currCnt ++ ;
							postViewCountMap.put(postId, currCnt);
						} else {
							postViewCountMap.put(postId, 1L);
						}
						
						// view duration data
						if(postViewDurationMap.containsKey(postId)){
							long currDur = postViewDurationMap.get(postId);
							currDur += Long.parseLong(duration) ;
							postViewDurationMap.put(postId, currDur);
						} else {
							postViewDurationMap.put(postId, Long.parseLong(duration));
						}
					}
				}
				// create and populate a JSON array of all view counts by post
				JSONArray viewsList = new JSONArray();
				Set<String> keysView = postViewCountMap.keySet();
				// HashMap order is not defined, so the order of posts in the summary can vary.
				for(String key: keysView ){
					JSONObject view = new JSONObject();
					long viewCnt = 0, whTotal = 0 ;
					try {
						viewCnt = postViewCountMap.get(key);
						try {
							whTotal = postViewDurationMap.get(key);
						} catch (Exception e) {}
					} catch (Exception e) {}
					// A post whose total duration is 0 is left out of the summary, though its view
					// ids stay in viewIDsArr.
					if( viewCnt > 0 && whTotal > 0){
						view.put("p", key) ;// post id
						view.put("vc", viewCnt) ;// view count
						view.put("wh", whTotal) ; // total watch duration
						viewsList.put(view);
					}
				}
				// Payload shape is {"views":[{"p":..,"vc":..,"wh":..}],"ts":"<millis>"}.
				JSONObject jObj2Sign = new JSONObject();
				jObj2Sign.put("views", viewsList);
				jObj2Sign.put("ts", TimeUtil.getTimeStampMillisString());
				 
				// sign the views object
				String signedData = JsonSign.signJson(context, 1, jObj2Sign.toString());
				// put to viewc db
				// delete from view db
				String tableRandomKey = "";
				// parse the json to get id
				try{
					// The signed text is parsed as JSON, and its sign.msg value is used as the
					// viewc row id. If it cannot be found, the key stays empty.
					JSONObject signedDataObj = new JSONObject(signedData);
					if( signedDataObj.has("sign")){
						JSONObject signObj = signedDataObj.getJSONObject("sign");
						if(signObj.has("msg")){
							tableRandomKey = signObj.getString("msg");
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "error while retrieving id from com_views_signed");
				}
				// With no key, nothing is stored or deleted, and the views stay for the next run.
				if( !tableRandomKey.equals("")){
					// The whole signed text is stored as the description, with type "all".
					long rowId = viewcDBShim.recordNewViewc(tableRandomKey, signedData, "all");
					if( rowId > 0 ){
						// if insertion is success, delete from view db
						long deletedCount = viewDBShim.deleteViews(viewIDsArr.toArray(new String[] {}));
						Log.d(TAG, "views deleted: "+ deletedCount);
					}
				}
			}
		} catch (Exception e) {
			// Any exception before the delete leaves the view table unchanged.
			Log.e(TAG, "error while in transfer view to viewc");
		}
	}
    
}
