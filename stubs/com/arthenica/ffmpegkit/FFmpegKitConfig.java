package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit's FFmpegKitConfig (not served). The app only switches callbacks and
 * redirection off; ffmpeg runs as a separate process here, so these do nothing.
 */
public class FFmpegKitConfig {
    public static void enableLogCallback(Object logCallback) {
    }

    public static void enableStatisticsCallback(Object statisticsCallback) {
    }

    public static void disableRedirection() {
    }
}
