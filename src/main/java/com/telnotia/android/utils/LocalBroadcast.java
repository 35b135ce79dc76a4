/*
 * Sends and receives string messages inside the app. sendLocalBroadcast puts one string extra on
 * an intent addressed to this package. Each receiver made by createLocalBroadcastReceiver reads
 * the extra under its key and hands it to the subclass's onReceiveInterface. The caller keeps the
 * returned receiver and passes it to unregisterLocalBroadcast on the same context when done.
 */
package com.telnotia.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.telnotia.android.Log.Log;

/**
 * Broadcasts inside the app: an action carrying one key/value pair, sent only to this package and
 * received by receivers registered (not exported) on the given context.
 */
public abstract class LocalBroadcast {
    private static final String TAG = "LocalBroadcast";

    Context context;

    public LocalBroadcast(Context context) {
        this.context = context;
    }

    public abstract void onReceiveInterface(String key, String value);

    public BroadcastReceiver createLocalBroadcastReceiver(String action, String key) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // An intent that lacks the extra passes null as the value.
                onReceiveInterface(key, intent.getStringExtra(key));
            }
        };
        IntentFilter filter = new IntentFilter(action);
        // From API 33 the not-exported flag keeps other apps from reaching the receiver; earlier
        // versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        Log.d(TAG, "registered " + action);
        return receiver;
    }

    public void unregisterLocalBroadcast(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public static void sendLocalBroadcast(Context context, String action, String key, String value) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }
}
