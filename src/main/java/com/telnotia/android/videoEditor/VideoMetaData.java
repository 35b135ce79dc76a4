/*
 * Holds a video's metadata values as the strings they were set with. Every field starts as an
 * empty string, and only the length is also kept as a number, parsed when it is set. Width and
 * height have public getters; the other fields are package-private, so only code in this package
 * can reach them.
 */
package com.telnotia.android.videoEditor;

/** Metadata of the picked video as read from MediaMetadataRetriever, kept as strings. */
public class VideoMetaData {
    String framecntStr = "";
    String framerateStr = "";
    String videoLengthStr = "";
    String videoHasVideoStr = "";
    String videoHasAudioStr = "";
    String videoHeightStr = "";
    String videoWidthStr = "";
    String videoAudioSampleRateStr = "";
    String videoBitrateStr = "";
    /** Length in ms, parsed from videoLengthStr (0 when it is not a number). */
    int videoLength = 0;

    public void setFramecntStr(String framecntStr) {
        this.framecntStr = framecntStr;
    }

    public void setFramerateStr(String framerateStr) {
        this.framerateStr = framerateStr;
    }

    public void setVideoLengthStr(String videoLengthStr) {
        this.videoLengthStr = videoLengthStr;
        // Text that is not a whole number fitting an int leaves videoLength at 0: "", "1500.5",
        // null or a length above 2147483647 ms all do this. "1500" gives 1500.
        try {
            videoLength = Integer.parseInt(videoLengthStr);
        } catch (NumberFormatException e) {
            videoLength = 0;
        }
    }

    public void setVideoHasVideoStr(String videoHasVideoStr) {
        this.videoHasVideoStr = videoHasVideoStr;
    }

    public void setVideoHasAudioStr(String videoHasAudioStr) {
        this.videoHasAudioStr = videoHasAudioStr;
    }

    public void setVideoHeightStr(String videoHeightStr) {
        this.videoHeightStr = videoHeightStr;
    }

    public void setVideoWidthStr(String videoWidthStr) {
        this.videoWidthStr = videoWidthStr;
    }

    public void setVideoAudioSampleRateStr(String videoAudioSampleRateStr) {
        this.videoAudioSampleRateStr = videoAudioSampleRateStr;
    }

    public void setVideoBitrateStr(String videoBitrateStr) {
        this.videoBitrateStr = videoBitrateStr;
    }

    public String getVideoWidthStr() {
        return videoWidthStr;
    }

    public String getVideoHeightStr() {
        return videoHeightStr;
    }
}
