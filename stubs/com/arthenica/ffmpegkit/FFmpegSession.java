package com.arthenica.ffmpegkit;

/** Stand-in for FFmpegKit's FFmpegSession (not served): the result of one ffmpeg run. */
public class FFmpegSession implements Session {
    private final ReturnCode returnCode;
    private final String logs;

    FFmpegSession(ReturnCode returnCode, String logs) {
        this.returnCode = returnCode;
        this.logs = logs;
    }

    @Override
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    @Override
    public String getAllLogsAsString() {
        return logs;
    }
}
