/*
 * Gives callers one-call operations on the file semaphore table, each opening its own
 * FileSemaphoreDBManager, running its queries and closing it. A file's row acts as a reference
 * count: addNewFile inserts the row or raises the count by one, and decreaseFileSemaphore lowers
 * it by one; both stamp the current time. isFileDeletable reads a zero count, and
 * deleteFileIfDeletable deletes on a zero count or a stale time.
 */
package com.telnotia.android.db.fileSemaphoreDB;

import android.content.Context;
import android.database.Cursor;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.TimeUtil;

public class FileSemaphoreDBShim {
    Context context;
    static String TAG = "FileSemaphoreDBShim";
    public FileSemaphoreDBShim(Context context){
        this.context = context;
    }

    public void createTable(){
        FileSemaphoreDBManager dbManager = new FileSemaphoreDBManager(context);
        dbManager.open();
        dbManager.createTable();
        dbManager.close();
    }

    /**
     * Returns true only when the stored count parses to exactly 0. A missing row, a null count or
     * a non-numeric count leaves it false, and a parse error is printed.
     */
    public boolean isFileDeletable(String fileHash){
        boolean result = false;
        //  filehash TEXT PRIMARY KEY, subdir TEXT NOT NULL, usage_cnt TEXT NOT NULL, lruTs TEXT NOT NULL, isCritical TEXT NOT NULL, type TEXT NOT NULL,
        FileSemaphoreDBManager dbManager = new FileSemaphoreDBManager(context);
        dbManager.open();
        Cursor cursor = dbManager.fetchFileRecord(fileHash);

        // The loop visits at most one row, since filehash is the primary key.
        if(cursor.moveToFirst()){
            do {
                String usage_cnt = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.USAGE_CNT));
                if(usage_cnt != null){
                    try{
                        if(Integer.parseInt(usage_cnt) == 0){
                            result = true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, " "+fileHash+":"+result );
            } while(cursor.moveToNext());
        }
        cursor.close();
        dbManager.close();
        return result;
    }

    /**
     * Removes the row whatever its count; true means a row with this hash existed.
     */
    public boolean deleteFileFromDB(String fileHash){
        FileSemaphoreDBManager fileSemaphoreDBManager = new FileSemaphoreDBManager(context);
        fileSemaphoreDBManager.open();
        boolean result = false;
        int deletedRows = fileSemaphoreDBManager.deleteFileRecord(fileHash);
        if(deletedRows > 0) result= true;
        fileSemaphoreDBManager.close();
        return result;
    }

    /**
     * Applies the manager's zero-count-or-20-minutes rule. false covers both a missing row and a
     * row that has to stay.
     */
    public boolean deleteFileIfDeletable(String fileHash){
        FileSemaphoreDBManager fileSemaphoreDBManager = new FileSemaphoreDBManager(context);
        fileSemaphoreDBManager.open();
        boolean result = false;
        int deletedRows = fileSemaphoreDBManager.deleteFileRecordIfDeletable(fileHash);
        if(deletedRows > 0) result= true;
        fileSemaphoreDBManager.close();
        return result;
    }

    /**
     * Lowers the stored count by one, refreshes the time and writes back the other stored values.
     * For example, a count of 3 becomes 2, and 0 becomes -1.
     */
    public boolean decreaseFileSemaphore(String fileHash){
        boolean result = false;
        //  filehash TEXT PRIMARY KEY, subdir TEXT NOT NULL, usage_cnt TEXT NOT NULL, lruTs TEXT NOT NULL, isCritical TEXT NOT NULL, type TEXT NOT NULL,
        FileSemaphoreDBManager dbManager = new FileSemaphoreDBManager(context);
        dbManager.open();
        Cursor cursor = dbManager.fetchFileRecord(fileHash);

        String usage_cnt="", lruTs ="", subdir ="", isCritical ="", type="";
        if(cursor.moveToFirst()) {
            do {
                usage_cnt = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.USAGE_CNT));
                lruTs = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.LRU_TS));
                subdir = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.SUB_DIR));
                isCritical = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.IS_CRITICAL));
                type = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.TYPE));
                Log.d(TAG, "decreasing file_semaphore " + usage_cnt + ":" + lruTs + ":" + subdir + ":" + isCritical + ":" + type);
            } while(cursor.moveToNext());
        }
        cursor.close();
        // An empty lruTs means no row was found, so nothing is written and false is returned. A
        // non-numeric stored count makes Long.parseLong throw out of this method.
        if(!lruTs.equals("")){
            String time = TimeUtil.getTimeStampMillisString();
            String usageCntString = "";
            if(!usage_cnt.equals(""))
                usageCntString = String.valueOf(Long.parseLong(usage_cnt)-1);
            dbManager.updateFileRecord(fileHash,subdir,usageCntString,time,isCritical, type);
            result = true;
        }
        dbManager.close();
        return result;

    }


    /**
     * With no row for the hash, inserts all the given values. Otherwise adds one to the stored
     * count, sets the time to now and takes subdir, critical flag and type from the arguments; the
     * given count is used only when the stored count is empty, and the given ts is not used.
     * Returns true whenever nothing throws.
     */
    public boolean addNewFile(String file_hash, String sub_dir, String usage_cnt, String ts, String is_critical, String type) {
        boolean result = false;

        //  filehash TEXT PRIMARY KEY, subdir TEXT NOT NULL, usage_cnt TEXT NOT NULL, lruTs TEXT NOT NULL, isCritical TEXT NOT NULL, type TEXT NOT NULL,

        FileSemaphoreDBManager dbManager = new FileSemaphoreDBManager(context);
        dbManager.open();
        Cursor cursor = dbManager.fetchFileRecord(file_hash);

        String usage_cnt_old="", lruTs ="", subdir ="", isCritical ="", storedType="";
        if(cursor.moveToFirst()) {
            do {
                usage_cnt_old = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.USAGE_CNT));
                lruTs = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.LRU_TS));
                subdir = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.SUB_DIR));
                isCritical = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.IS_CRITICAL));
                storedType = cursor.getString(cursor.getColumnIndex(FileSemaphoreDBHelper.TYPE));
                Log.d(TAG, " "+usage_cnt_old+":"+ lruTs + ":"+ subdir + ":"+isCritical + ":"+storedType );
            } while(cursor.moveToNext());
        }
        cursor.close();
        if(lruTs.equals("")){
            dbManager.insert(file_hash, sub_dir, usage_cnt, ts, is_critical, type);
        }else {
            String time = TimeUtil.getTimeStampMillisString();
            String usageCntString = usage_cnt;
            if(!usage_cnt_old.equals("")){
                usageCntString = String.valueOf(Long.parseLong(usage_cnt_old)+1);
            }
            dbManager.updateFileRecord(file_hash,sub_dir,usageCntString,time,is_critical, type);
        }
        result = true;
        dbManager.close();
        return result;
    }



}
