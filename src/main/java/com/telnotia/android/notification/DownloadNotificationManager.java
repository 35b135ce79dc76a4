/*
 * Shows one low-priority, ongoing download notification with a 0 to 100 progress bar, reposts it
 * on each update, and removes it when the download completes. The constructor registers the
 * channel on API 26+ and posts the first notification, and updateProgress rebuilds from the same
 * builder and id. Because the id is a constant, every instance posts to the same slot, so a newer
 * download notification replaces an older one.
 */
package com.telnotia.android.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class DownloadNotificationManager {

    /**
     * A constant id means that after completeDownload, a later updateProgress call posts the
     * notification again.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "download_channel";

    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public DownloadNotificationManager(Context context, String prefix, String title) {
        this.context = context;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Download Channel", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        // Only the first 15 characters of the title are kept, and "..." is added when any were
        // cut: a 20-character title shows 15 characters plus "...", while "Movie" shows unchanged.
        notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(prefix + (title.substring(0, Math.min(15, title.length()))) + (title.length() > 15 ? "..." : ""))
                .setProgress(100, 0, false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    public void updateProgress(int progress) {
        // The maximum is fixed at 100, so progress is read as a percentage. For example, 45 fills
        // the bar to 45%.
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    public void completeDownload() {

        notificationManager.cancel(NOTIFICATION_ID);

    }

}
