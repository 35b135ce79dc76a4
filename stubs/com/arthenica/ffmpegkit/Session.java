package com.arthenica.ffmpegkit;

/** Stand-in for FFmpegKit's Session (com.arthenica.ffmpegkit, not served): the members the app calls. */
public interface Session {
    /** null when ffmpeg could not be run (a FAILED session). */
    ReturnCode getReturnCode();

    String getAllLogsAsString();
}
