/*
 * Creates the app's local tables when constructed, building one shim per store with the given
 * Context and calling its createTable. The fifteen calls run in order on the constructing thread,
 * so an exception from one stops every call after it.
 */
package com.telnotia.android.db;

import android.content.Context;

import com.telnotia.android.db.channelInfoDB.ChannelInfoDBShim;
import com.telnotia.android.db.connCliDB.ConnCliDBShim;
import com.telnotia.android.db.directDeviceDB.DirectDeviceDBShim;
import com.telnotia.android.db.favDB.FavDBShim;
import com.telnotia.android.db.fileSemaphoreDB.FileSemaphoreDBShim;
import com.telnotia.android.db.likeDB.LikeDBShim;
import com.telnotia.android.db.netUsage.NetUsageDBShim;
import com.telnotia.android.db.netUtilDB.NetUtilDBShim;
import com.telnotia.android.db.notificationDB.NotificationDBShim;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.db.reportDB.ReportDBShim;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.db.viewDB.ViewDBShim;
import com.telnotia.android.db.viewcDB.ViewcDBShim;

public class DBinitializer {
    /**
     * The instance holds no state; the constructor call alone does the work, and each shim is
     * discarded once its createTable returns.
     */
    public DBinitializer(Context context){

        new ChannelInfoDBShim(context).createTable();
        new ConnCliDBShim(context).createTable();
        new DirectDeviceDBShim(context).createTable();
        new FavDBShim(context).createTable();
        new FileSemaphoreDBShim(context).createTable();
        new LikeDBShim(context).createTable();
        new NetUtilDBShim(context).createTable();
        new NetUsageDBShim(context).createTable();
        new NotificationDBShim(context).createTable();
        new PostDBShim(context).createTable();
        new PostHistoryDBShim(context).createTable();
        new ReportDBShim(context).createTable();
        new SettingDBShim(context).createTable();
        new ViewDBShim(context).createTable();
        new ViewcDBShim(context).createTable();
    }
}
