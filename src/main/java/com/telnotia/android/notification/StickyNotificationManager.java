/*
 * Shows an ongoing, low-priority progress notification on a channel named from a suffix, one
 * notification per hashSeed. The id is recomputed from hashSeed on every call, so the constructor,
 * updateProgress and completeProgress must receive the same seed to act on the same notification.
 * Different seeds give separate notifications that can be shown side by side.
 */
package com.telnotia.android.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.utils.ChecksumCalculator;

public class StickyNotificationManager {

    /**
     * The constructor appends its suffix, so each instance uses "sticky_" plus its own suffix as
     * the channel id.
     */
    private String CHANNEL_ID = "sticky_";
    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Four hex digits give 16 bits, so the id is between 0 and 65535; for example, a hash starting
     * "3f2a" gives 16170. Seeds whose hashes share those four digits map to the same id.
     */
    private int getNotificationId(String hashSeed){
        String hash = CryptoUtils.byteArrayToHexString(ChecksumCalculator.calculateChecksumString(hashSeed, "SHA-256"));
        return Integer.parseInt(hash.substring(0, 4), 16);
    }

    public StickyNotificationManager(Context context, String channelSuffix, String prefix, String title, int icon, String hashSeed) {
        this.context = context;
        CHANNEL_ID += channelSuffix;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every suffix gets a separate channel, but all of them share the same visible name.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "OL Notification", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        // The title is cut to its first 18 characters, with no ellipsis added.
        notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(prefix + (title.substring(0, Math.min(18, title.length()))))
                .setProgress(100, 0, false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        notificationManager.notify(getNotificationId(hashSeed), notificationBuilder.build());
    }

    public void updateProgress(int progress, String hashSeed) {
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(getNotificationId(hashSeed), notificationBuilder.build());
    }

    public void completeProgress(String hashSeed) {
        notificationManager.cancel(getNotificationId(hashSeed));
    }

}
