/*
 * Runs one background cleanup pass each time it is started, then stops itself. onStartCommand
 * spawns a thread that runs the CleanUp passes in sequence: send, chat and download temp folders,
 * downloaded-post trimming, editor files and ads, then stopSelf. Binding is not supported.
 */
package com.telnotia.android.cleanUp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telnotia.android.Log.Log;

public class CleanUpService extends Service {
    private static final String TAG = "CleanUpService";
    private static final String CHANNEL_ID = "OffLineCleanUpChannel";
    private static final int NOTIFICATION_ID = 179;
    public Context context = null;

    public CleanUpService() {
        Log.d(TAG,"in CleanUpService constructor");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"on bind!");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context holds the service itself, and the cleanup thread passes it to CleanUp.
        this.context = this;
        Log.d(TAG,"on create");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"on start command");

        // The files and rows are cleared off the main thread; cleanUpFiles stops the service.
        new Thread(this::cleanUpFiles).start();

        // START_STICKY asks the system to recreate the service if its process is killed; each new
        // start command runs another full pass.
        return START_STICKY;
    }

    private void cleanUpFiles(){
        Log.d(TAG,"cleanUpFiles");
        CleanUp cleanUp = new CleanUp(context);
        cleanUp.cleanUpSendTemp();
        cleanUp.cleanUpChatTemp();
        cleanUp.cleanUpDownloadTemp();
        cleanUp.cleanUpDownload();
        cleanUp.cleanUpEditorFiles();
        cleanUp.cleanUpOlAds();
        stopSelf();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG,"on destroy");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"on destroy");
    }
}
