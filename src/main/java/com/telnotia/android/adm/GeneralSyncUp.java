/*
 * Sends the device's public key, location, countries and languages to the genSync endpoint and
 * applies the reply. The reply must carry a valid ssign and a compressed cdata payload. That
 * payload must not be older than the genSyncValidity setting and must be named genSync. Each item
 * of its syncData list is then routed by subSyncName to write either the main switch or arbitrary
 * settings into the setting database.
 */
package com.telnotia.android.adm;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.online.JsonTask;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.TextCompressor;
import com.telnotia.android.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

///Sync Up General data
public class GeneralSyncUp implements JsonTask.JsonCallback {
    private static String TAG = "GeneralSyncUp";
    Context context;
    public GeneralSyncUp(Context context){
        this.context = context;
    }
    /**
     * Builds the body by string concatenation. Each element is wrapped in double quotes, and a
     * comma goes before it once the array text holds more than "[", so {"IN","US"} becomes
     * ["IN","US"] and an empty array becomes []. Longitude and latitude are sent as JSON strings.
     */
    public void genSyncUp(String domain,String long1,String lat1,String[] countries,String[] langs,String pub_key){
        String url = domain+"/api/v1/genSync";
        String clang = "[";
        String country = "[";
        for (String str: countries) {
            if(country.length()>1){
                country +=",";
            }
            country += "\""+str+"\"";
        }
        for (String str: langs) {
            if(clang.length()>1){
                clang +=",";
            }
            clang += "\""+str+"\"";
        }
        country+="]";
        clang+="]";
        String data = "{ \"pubk\":\""+pub_key+"\","+"\"lon\":\""+long1+"\",\"lat\":\""+lat1+"\",\"country\":"+country+",\"lang\":"+clang+"}";
        new JsonTask(this).execute(url,data);
    }

    @Override
    public void onJsonResponse(String response) {
        Log.d(TAG,"res:"+response);
        processGenSyncResRouter(response);
    }

    public void processGenSyncResRouter(String response){
        try {
            JSONObject object = new JSONObject(response);
            long serverAuth = JsonSign.verifySign(object);
            // Requires the ssign bit; -1, or sign and csign alone (at most 3), is rejected.
            if( serverAuth >= 4 ){
                if(object.has("cdata")){
                    String data = TextCompressor.decompress(object.getString("cdata"));
                    //Checking for time validity
                    if(data.length()>0){
                        JSONObject objData = new JSONObject(data);
                        if(objData.has("ts")){
                            long _ts = objData.getLong("ts");
                            // The age is now minus ts in milliseconds, checked against
                            // genSyncValidity with a default of 720000000; a payload without ts
                            // skips this check.
                            if(((TimeUtil.getTimeStampMillis() - _ts)  >  Long.parseLong(Settings.getSetting(context, "genSyncValidity", "720000000")))){
                                // time is older no need to process to that much
                                Log.e(TAG,"time stamp is too old to use");
                                return;
                            }
                        }
                        if(objData.has("syncName") && objData.getString("syncName").equals("genSync")){
                            //it is gen sync
                            JSONArray sync_data = objData.getJSONArray("syncData");
                            for(int i=0;i<sync_data.length();i++){
                                JSONObject sync_item = sync_data.getJSONObject(i);
                                String sub_key = sync_item.getString("subSyncName");
                                // Unknown subSyncName values are ignored. A missing subSyncName
                                // throws, and the outer catch then abandons the remaining items.
                                switch (sub_key){
                                    case "mainSwitch":
                                        processGenSyncMainSwitch(sync_item);
                                        break;
                                    case "settingUpdate":
                                        processGenSyncSettingUpdate(sync_item);
                                        break;
                                }
                            }
                        }
                    }
                }
            }else{
                //server auth failed nothing to do
                Log.e(TAG,"genSync server auth fails "+serverAuth);
            }
        }catch(Exception e){
            Log.e(TAG,"json error: "+e.getMessage());
        }
    }

    //Update the settings
    private void processGenSyncSettingUpdate(JSONObject sync_item){
        // Writes every entry that has both key and val, as strings, and skips entries missing
        // either. An exception stops the loop, and earlier writes are kept.
        SettingDBShim settingDB = new SettingDBShim(context);
        try{
            if(sync_item.has("settings")){
                JSONArray arr = sync_item.getJSONArray("settings");
                for(int i=0;i<arr.length();i++){
                    JSONObject item = arr.getJSONObject(i);
                    if(item.has("key") && item.has("val")){
                        Log.d(TAG,"updating setting "+item.getString("key")+":"+item.getString("val"));
                        settingDB.setSetting(item.getString("key"),item.getString("val"));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Update the mainswitch
    private void processGenSyncMainSwitch(JSONObject sync_item){
        SettingDBShim settingDB = new SettingDBShim(context);
        String mainSwitch = settingDB.getSetting("mainSwitch");
        try{
            String sub_key_action = sync_item.getString("subSyncAction");
            Log.d(TAG,"mainSwitch!"+sync_item.getString("subSyncName")+" "+sync_item.getString("subSyncAction"));
            // The switch is rewritten only when subSyncAction differs from the stored value.
            // resReason is written second, so a reply without it throws after mainSwitch has
            // already changed.
            if(!sub_key_action.equals(mainSwitch)){
                //set the main switch with current value
                settingDB.setSetting("mainSwitch",sync_item.getString("subSyncAction"));
                settingDB.setSetting("resReason",sync_item.getString("resReason"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
