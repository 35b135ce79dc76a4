/*
 * Lacks FFmpegKit's isValueCancel and static isSuccess/isCancel helpers.
 */
package com.arthenica.ffmpegkit;

/** Stand-in for FFmpegKit's ReturnCode (not served): ffmpeg's exit code. */
public class ReturnCode {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isValueSuccess() {
        return value == SUCCESS;
    }

    public boolean isValueError() {
        return value != SUCCESS && value != CANCEL;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
