/*
 * Tracks the connection state of each client address and type in conn_cli_table and decides when a
 * new connection attempt is due. Each method opens and closes its own ConnCliDBManager. Status
 * reads and connection checks first prune rows whose last connect time is more than 9 minutes old,
 * so idle clients are forgotten. onClientConnected and onClientDisconnected call getStatus before
 * opening their own manager and use its result to choose between insert and update. isToConnectNow
 * reads the conn_cli_interval setting through SettingDBShim and stores the default there when the
 * setting is empty.
 */
package com.telnotia.android.db.connCliDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.utils.TimeUtil;

public class ConnCliDBShim {
    Context context;
    static String TAG = "ConnCliDBShim";
    public ConnCliDBShim(Context context){
        this.context = context;
    }
    public void createTable(){
        ConnCliDBManager connCliDBManager = new ConnCliDBManager(context);
        connCliDBManager.open();
        connCliDBManager.createTable();
        connCliDBManager.close();
    }
    public String getStatus(String ip, String type) {
        ConnCliDBManager connCliDBManager = new ConnCliDBManager(context);
        connCliDBManager.open();
        // Pruning before the lookup means a row last touched more than 9 minutes (540,000 ms) ago
        // reads as having no status.
        connCliDBManager.deleteOlderThanXminutes(9);
        Cursor cursor = connCliDBManager.fetchCliColByIpType(ip,type);
        String status = "";
        // With several matching rows, the last one with a non-null status wins; no match gives an
        // empty string.
        if (cursor.moveToFirst()) {
            do {
                String status_raw = cursor.getString(cursor.getColumnIndex(
                        ConnCliDBHelper.STATUS));
                if(status_raw != null)
                    status = status_raw;
                Log.d(TAG," "+ip+" "+status_raw+":"+status);
            } while (cursor.moveToNext());
        }
        cursor.close();
        connCliDBManager.close();
        return status;
    }
    public void onClientConnected(String ip,String pubk, String type) {
        String status = getStatus(ip,type);

        ConnCliDBManager connCliDBManager = new ConnCliDBManager(context);
        connCliDBManager.open();
        long current_time_num = TimeUtil.getTimeStampMillis();
        Log.d(TAG,"cli on connect,"+ip+" "+type+" "+current_time_num+" "+status);
        // An empty status means there is no live row, so a new row is added; otherwise every row
        // for this ip and type is set to connected, and first_ts is also reset to now.
        if(status.equals("")) {
            connCliDBManager.insert(ip, pubk, (current_time_num), (current_time_num), "connected", type, "0");
        } else {
            connCliDBManager.updateCliByIpType(ip, pubk, (current_time_num), (current_time_num),"connected",type,"0");
        }
        connCliDBManager.close();
    }
    public void onClientDisconnected(String ip,String pubk, String type) {
        String status = getStatus(ip,type);

        ConnCliDBManager connCliDBManager = new ConnCliDBManager(context);
        connCliDBManager.open();
        long current_time_num = TimeUtil.getTimeStampMillis();
        Log.d(TAG,"cli on disconnect,"+ip+" "+type+" "+current_time_num+" "+status);
        // A missing row is created directly in the disconnected state.
        if(status.equals("")) {
            connCliDBManager.insert(ip, pubk, (current_time_num), (current_time_num), "disconnected", type, "0");
        } else {
            // Only a connected row is switched and has its timestamps refreshed; a row in any
            // other status keeps its old ls_ts and is pruned once it is 9 minutes old.
            if(status.equals("connected")) {
                connCliDBManager.updateCliByIpType(ip, pubk, (current_time_num), (current_time_num), "disconnected", type, "0");
            }// else do nothing
        }
        connCliDBManager.close();
    }
    public void updatePubk(String ip,String pubk) {
        ConnCliDBManager connCliDBManager = new ConnCliDBManager(context);
        connCliDBManager.open();
        // Changes pubk on rows of every type for this ip; i is the number of rows changed.
        int i = connCliDBManager.updateCliPubk(ip,pubk);
        Log.d(TAG,"update pubk "+ip+" "+pubk+" ["+i+"]");
        connCliDBManager.close();
    }
    public boolean isToConnectNow(String ip,String type) {
        ConnCliDBManager connCliDBManager = new ConnCliDBManager(context);
        connCliDBManager.open();
        boolean result = false;
        connCliDBManager.deleteOlderThanXminutes(9);
        Cursor cursor = connCliDBManager.fetchCliColByIpType(ip,type);
        if (cursor.moveToFirst()) {
            SettingDBShim settingDBShim = new SettingDBShim(context);
            String CONN_CLI_INTERVAL_STR = settingDBShim.getSetting("conn_cli_interval"); //in milliseconds
            // An empty setting is replaced by the 30,000 ms default, and that default is saved so
            // later calls read it from settings; a non-numeric stored value makes Long.parseLong
            // throw.
            if(CONN_CLI_INTERVAL_STR.equals("")){
                CONN_CLI_INTERVAL_STR = String.valueOf(ConnCliConst.CONN_CLI_INTERVAL_DEFAULT);
                settingDBShim.setSetting("conn_cli_interval",CONN_CLI_INTERVAL_STR);
            }
            long CONN_CLI_INTERVAL = Long.parseLong(CONN_CLI_INTERVAL_STR);
            // only the first matching row is evaluated
            String status_raw = cursor.getString(cursor.getColumnIndex(
                    ConnCliDBHelper.STATUS));
            long last_conn_ts =  cursor.getLong(cursor.getColumnIndex(
                    ConnCliDBHelper.LAST_CONNECT_TS));
            // Example: an interval of 30,000, an ls_ts of 1,000,000 and a current time of
            // 1,025,000 give 995,000, which is below ls_ts, so no attempt is made; at 1,030,000
            // the allowance equals ls_ts and the result is true.
            long current_time_num_allowance = TimeUtil.getTimeStampMillis()-CONN_CLI_INTERVAL;
            // All four nested conditions must hold: a non-null status, a positive ls_ts, a status
            // other than connected, and an elapsed interval; otherwise result stays false.
            if(status_raw != null)
            if(last_conn_ts > 0)
                if(!status_raw.equals("connected")) //do not connect if already connected
                if(current_time_num_allowance >= last_conn_ts) //do not connect now if already attempted to connect within the interval
                    result = true;

            Log.d(TAG," "+ip+" "+status_raw+":"+result+"lcts:"+last_conn_ts+" allowedTs:"+current_time_num_allowance);
        } else result = true; //no record found, connect anyway
        cursor.close();
        connCliDBManager.close();
        return result;
    }
    public String getCliByIp(String ip) {
        ConnCliDBManager connCliDBManager = new ConnCliDBManager(context);
        connCliDBManager.open();
        // Only prunes rows whose ls_ts is more than 6 minutes (360,000 ms) old, then returns an
        // empty string whatever ip is.
        connCliDBManager.deleteOlderThanXminutes(6);
        connCliDBManager.close();

        return "";
    }
    public void setClientOffline(String ip, boolean is_online) {
        ConnCliDBManager connCliDBManager = new ConnCliDBManager(context);
        connCliDBManager.open();
        // Runs the same 6-minute prune as getCliByIp and nothing else.
        connCliDBManager.deleteOlderThanXminutes(6);
        connCliDBManager.close();
    }
}
