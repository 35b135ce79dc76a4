/*
 * Posts user-visible notifications on one app channel and records each in the notification
 * database. The constructor registers the channel on API 26+ with sound, vibration, light colour
 * and description. createNotification then derives an id from a SHA-256 hash of its arguments and
 * stores title and content. It builds either a tappable high-priority notification that opens
 * UnifiedActivity or a plain default-priority one, and posts it. Identical arguments give the same
 * id, so repeating a call replaces the earlier notification instead of adding a second one.
 */
package com.telnotia.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telnotia.android.R;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.db.notificationDB.NotificationDBShim;
import com.telnotia.android.utils.ChecksumCalculator;

public class NotificationHelper {

    private final Context context;

    /**
     * Both builders post to this id, so it must match the channel created in
     * createNotificationChannel.
     */
    private String CHANNEL_ID = "my_channel_id";
    private static final String CHANNEL_NAME = "My Channel";
    private static final String CHANNEL_DESCRIPTION = "My Channel Description";

    public NotificationHelper(Context context) {
        this.context = context;
        createNotificationChannel();
    }


    /**
     * On Android, once a channel with this id exists, a later create call cannot change its
     * importance, sound or vibration, so edits to these settings only reach fresh installs.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(CHANNEL_DESCRIPTION);
            channel.enableLights(true);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(soundUri, audioAttributes);

            // The pattern waits 0 ms, vibrates for 500 ms, then stays off for 1000 ms.
            channel.setVibrationPattern(new long[]{0, 500, 1000});
            channel.setLightColor(Color.parseColor("#4285f4"));

            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void createNotification(String title, String content, String hashSeed, boolean isIntent) {
        // The first 6 hex digits of the hash give 24 bits, so the id is always between 0 and
        // 16777215 and never negative. For example, a hash starting "00a1f3" gives 41459. isIntent
        // is part of the seed, so the same text with and without a tap action yields two different
        // ids.
        int notificationId = Integer.parseInt(ChecksumCalculator.calculateChecksumStringHex(title + content + hashSeed + isIntent, "SHA-256").substring(0, 6), 16);
        NotificationDBShim db = new NotificationDBShim(context);
        // The record is written before either branch runs, so both kinds of notification are
        // stored, each with an empty third value.
        db.setNotification(title, content, "");

        NotificationCompat.Builder builder;

        if (isIntent) {
            Intent notificationIntent = new Intent(context, UnifiedActivity.class);
            // Tapping starts UnifiedActivity in a new task and clears whatever activities that
            // task already held.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent;
            // From API 31 every PendingIntent must state its mutability, and FLAG_IMMUTABLE meets
            // that requirement.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 and the same target intent are used on every call, so all
                // tappable notifications share one PendingIntent.
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // On API 26+ the channel's importance, sound, vibration and lights take precedence
            // over these builder settings, which then only apply on older versions. Auto-cancel
            // removes the notification once it is tapped.
            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.offline_nobg_golden_ratio_128x128)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setSound(soundUri)
                    .setVibrate(new long[]{0, 500, 1000})
                    .setColor(Color.parseColor("#4285f4"))
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true);
        } else {
            // With no content intent, tapping this notification opens nothing, and it is not
            // removed when tapped.
            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.offline_nobg_golden_ratio_128x128)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, builder.build());
    }
}
