/*
 * Plays short notification sounds from raw resources through one shared static MediaPlayer. Each
 * public method names a sound type and calls playSound. playSound releases the previous player
 * before it creates and starts the new one, so starting a sound cuts off any sound still playing.
 */
package com.telnotia.android.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.telnotia.android.R;

public class Sounds {
    private static MediaPlayer mediaPlayer;

    public static void playMessageReceivedSound(Context context) {
        playSound(context, "messageReceived");
    }

    public static void playGoodJob(Context context) {
        playSound(context, "goodJob");
    }

    public static void playGoodJobIm(Context context) {
        playSound(context, "goodJobIm");
    }

    public static void playSuccess(Context context) {
        playSound(context, "success");
    }

    public static void playMessageSentSound(Context context) {
        playSound(context, "messageSent");
    }

    public static void playMessageAckSound(Context context) {
        playSound(context, "messageAck");
    }
    /**
     * Maps the type name to a raw resource. The recognized names are exactly the six used by the
     * public methods above.
     */
    private static void playSound(Context context, String soundType) {
        // Release any resource from previous MediaPlayer
        if (mediaPlayer != null) {
            // Releasing frees the old player's resources. For known types the field is then
            // reassigned below.
            mediaPlayer.release();
        }

        boolean validSound = true;
        // Create and play the sound
        switch (soundType) {
            case "messageReceived":
                mediaPlayer = MediaPlayer.create(context, R.raw.message_2);
                break;
            case "messageSent":
                mediaPlayer = MediaPlayer.create(context, R.raw.happy_pop);
                break;
            case "success":
                mediaPlayer = MediaPlayer.create(context, R.raw.success_1);
                break;
            case "goodJob":
                mediaPlayer = MediaPlayer.create(context, R.raw.good_job);
                break;
            case "messageAck":
                mediaPlayer = MediaPlayer.create(context, R.raw.message_1);
                break;
            case "goodJobIm":
                mediaPlayer = MediaPlayer.create(context, R.raw.good_job_im_so_proud_of_u);
                break;
            // For an unknown type nothing is created or started, and the field still refers to the
            // player released above.
            default:
                validSound = false;
                // Invalid sound type
        }
        if (validSound) {
            mediaPlayer.start();
        }
    }
}
