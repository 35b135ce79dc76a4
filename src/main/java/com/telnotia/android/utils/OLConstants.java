/*
 * Holds shared constant values: input-state names, a post status, the port number, timing
 * intervals, a request code, the digest algorithm name, asset file names and an ad post type.
 */
package com.telnotia.android.utils;

public class OLConstants {
    public static final String INPUT_STATE_NULL = "null";
    public static final String INPUT_STATE_TEXT = "text";
    public static final String INPUT_STATE_FILE = "file";
    public static final String INPUT_STATE_VOICE = "voice";
    public static final String POST_STATUS_DOWNLOADED = "downloaded";
    public static final int PORT_NUMBER = 51425;
    /**
     * 1000*60*2 is 120000 ms, which is two minutes. The int product is widened to long and is far
     * from overflow.
     */
    public static final long CHANNEL_INFO_FETCH_INTERVAL_MS = 1000*60*2;
    public static final long SOCK_CLI_INTERVAL_MS = 1000*60*2;
    public static final int REQ_CODE_CHAT_PICK_FILES = 1996;
    public static final String SHA256 = "SHA-256";

    public static final String SFW_TFLITE_FILENAME = "sfw.tfl";
    public static final String WATERMARK_FILENAME = "offline_nobg_golden_ratio_512x512_eEE.png";


    public static final String POST_TYPE_ADS_SHORTS = "ad_shorts";
}
