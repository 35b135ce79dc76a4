/*
 * Offers one-call operations over NetUsageDBManager. Each method opens a fresh manager, does one
 * operation and closes it, so no connection is kept between calls. Building a shim first prunes
 * records older than 792 hours, so every instance, including the one made inside
 * isOnlineDownloadAllowed, deletes old history. Hour windows are turned into millisecond cutoffs
 * against TimeUtil.getTimeStampMillis(). isOnlineDownloadAllowed checks the last 24 hours of
 * online downloads against a quota read from the settings database.
 */
package com.telnotia.android.db.netUsage;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.utils.TimeUtil;

public class NetUsageDBShim {
    Context context;
    static String TAG = "NetUsageDBShim";

    public NetUsageDBShim(Context context) {
        this.context = context;

        try {
            // 3,600,000 ms times 792 is 2,851,200,000 ms; dividing by 3,600,000 gives back 792
            // hours, which deleteXhoursOldRecord turns into milliseconds again. Any exception is
            // swallowed, so pruning never stops construction.
            long oneHour = 1 * 3600 * 1000;
            oneHour = oneHour * 792;  /* records older than this many hours are deleted */
            oneHour = (oneHour / (3600 * 1000));
            deleteXhoursOldRecord(oneHour);
        } catch (Exception e) {

        }
    }

    public void createTable() {
        NetUsageDBManager netUsageDBManager = new NetUsageDBManager(context);
        netUsageDBManager.open();
        netUsageDBManager.createTable();
        netUsageDBManager.close();
    }

    /**
     * The timestamp is taken at insert time, not from the caller. The argument order differs from
     * the manager's insert, which takes transferType before transferSize.
     */
    public long addNewData(String hashID, String hashType, long transferSize, String transferType, String status) {
        NetUsageDBManager netUsageDBManager = new NetUsageDBManager(context);
        netUsageDBManager.open();
        long result = netUsageDBManager.insert(hashID, hashType, TimeUtil.getTimeStampMillis(), transferType, transferSize, status);
        netUsageDBManager.close();
        return result;
    }

    public long getLastXHoursTotalOnlineDownloadInBytes(long hours) {
        NetUsageDBManager netUsageDBManager = new NetUsageDBManager(context);
        netUsageDBManager.open();
        // For hours = 24 the cutoff is now minus 86,400,000 ms, and only rows stamped after it are
        // summed.
        long cutoffTs  = TimeUtil.getTimeStampMillis() - ((hours * 3600 * 1000));
        long result = netUsageDBManager.getTotalTransferSize(cutoffTs, "online_download");
        netUsageDBManager.close();
        return result;
    }

    public long getLastXHoursTotalOfflineDownloadInBytes(long hours) {
        NetUsageDBManager netUsageDBManager = new NetUsageDBManager(context);
        netUsageDBManager.open();
        long cutoffTs  = TimeUtil.getTimeStampMillis() - ((hours * 3600 * 1000));
        // Same window as the online sum, but limited to rows typed "offline_transfer".
        long result = netUsageDBManager.getTotalTransferSize(cutoffTs, "offline_transfer");
        netUsageDBManager.close();
        return result;
    }

    public long deleteXhoursOldRecord(long hours) {
        return deleteMsOldDeletedData(hours * 3600 * 1000);
    }

    private long deleteMsOldDeletedData(long milliSeconds) {
        // For example, 792 hours gives a cutoff 2,851,200,000 ms before now; rows stamped before
        // it are removed.
        long timestampToDelete = TimeUtil.getTimeStampMillis() - milliSeconds;

        NetUsageDBManager netUsageDBManager = new NetUsageDBManager(context);
        netUsageDBManager.open();
        long deleteResult = netUsageDBManager.deleteOlderDataFromDB(timestampToDelete);
        netUsageDBManager.close();
        return deleteResult;
    }

    /**
     * Example: a quota of 1,000,000 bytes gives a threshold of 950,000, so 950,001 bytes used
     * returns false and 950,000 returns true. Multiplying by 95 before dividing by 100 keeps
     * integer precision. Long.parseLong throws NumberFormatException if the setting is not a
     * decimal number.
     */
    public static boolean isOnlineDownloadAllowed(Context mContext) {
        NetUsageDBShim netUsageDBShim = new NetUsageDBShim(mContext);
        SettingDBShim settingDBShim = new SettingDBShim(mContext);
        long last24H = netUsageDBShim.getLastXHoursTotalOnlineDownloadInBytes(24);
        long allowed = Long.parseLong(settingDBShim.getSetting("daily_online_download_quota"));
        Log.d(TAG, "24h usage actual:" + last24H + "  allowed:" + allowed);

        // usage above 95% of the daily quota blocks further online downloads
        if (last24H > (95*allowed/100)) {
            Log.d(TAG, "daily data usage is over");
            return false;
        }

        return true;
    }
}
