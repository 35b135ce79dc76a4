package com.telnotia.android.videoEditor;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** Output sizes for the posted videos and the device's decoder limits. */
public class VideoDimensionUtil {
    /** Longest side of the posted (high quality) video. */
    public static final long HQ_MAX = 1920;
    /** Longest side of the low quality copy. */
    public static final long LQ_MAX = 640;

    /**
     * {w, h} unchanged when the longest side is within max, otherwise scaled down so the longest
     * side is max, keeping the aspect, both sides even: 1280x720 with 640 gives 640x360.
     */
    public static long[] get_optimal_res(long w, long h, long max) {
        long longest = Math.max(w, h);
        if (longest <= max) return new long[]{w, h};
        long nw = Math.max(2, Math.round(w * (double) max / longest / 2) * 2);
        long nh = Math.max(2, Math.round(h * (double) max / longest / 2) * 2);
        return new long[]{nw, nh};
    }

    /** True when an H.264 decoder on the device handles w x h (either orientation). */
    public static boolean isVideoResolutionSupported(int w, int h) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase("video/avc")) continue;
                MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                if (caps != null && (caps.isSizeSupported(w, h) || caps.isSizeSupported(h, w))) return true;
            }
        }
        return false;
    }
}
