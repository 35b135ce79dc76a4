/*
 * Holds setting keys and their allowed string values, which SettingKey and Settings store through
 * the settings database, plus two helpers that turn an age-restriction code into localized text.
 * Every value is kept as a string: flags use T and F, and the quota values are decimal strings
 * that Settings parses with Long.parseLong.
 */
package com.telnotia.android.settings;

import android.content.Context;

import com.telnotia.android.R;

public class SettingKV {


    /**
     * Each flag key pairs with _VAL_T and _VAL_F constants; SettingKey.setDefaultValues seeds this
     * one with F.
     */
    public static final String IS_FULL_SCREEN = "is_full_screen";
    public static final String IS_FULL_SCREEN_VAL_T = "T";
    public static final String IS_FULL_SCREEN_VAL_F = "F";


    //! 스와이프 방향이 Horizontal인지 Vertical 인지
    public static final String SWIPE_DIRECTION = "swipe_direction";
    public static final String SWIPE_DIRECTION_VAL_H = "H";
    public static final String SWIPE_DIRECTION_VAL_V = "V";

    //! 오프라인 피드에서 몇개 까지 비디오를 보관할 것인지
    public static final String DOWNLOADED_VIDEO_NO_LIMIT = "downloaded_vid_limit";
    public static final String DOWNLOADED_VIDEO_NO_LIMIT_VAL_DEFAULT = "250";



    public static final String LAST_CONT_SYNC_TS_SEC = "lastContSyncTS";
    public static final String LAST_CONT_SYNC_TS_INTERVAL_SEC = "lastContSyncTSIntervalSec";

    public static final String LAST_AD_SYNC_TS = "lastAdSyncTS";
    public static final String LAST_AD_SYNC_TS_INTERVAL = "lastAdSyncTSInterval";


    public static final String IS_FIRST_TIME = "is_first_time";
    public static final String IS_FIRST_TIME_VAL_T = "T";
    public static final String IS_FIRST_TIME_VAL_F = "F";


    public static final String IS_LIKE_SOUND_ON = "is_like_sound_on";
    public static final String IS_LIKE_SOUND_ON_VAL_T = "T";
    public static final String IS_LIKE_SOUND_ON_VAL_F = "F";

    /**
     * Settings reads these with Long.parseLong, and a long is required because 5368709120 and
     * 2147483648 are above the int maximum of 2147483647.
     */
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA = "daily_online_download_quota";
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_1000M = "1073741824";
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_500M = "524288000";
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_250M = "262144000";
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_100M = "104857600";
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_50M = "52428800";
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_10M = "10485760";
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_1M = "1048576";
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_INF = "1000000000000000";
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_5000M = "5368709120";
    public static final String DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_2000M = "2147483648";
    public static final String FORCE_ONLINE_DOWNLOAD_CNT = "force_online_download_cnt";

    public static final String AGE_RESTRICTION = "age_restriction";
    public static final String AGE_RESTRICTION_R = "R";
    public static final String AGE_RESTRICTION_P = "P";
    public static final String AGE_RESTRICTION_G = "G";

    /**
     * These full labels sit beside the one-letter codes, but ageRestrictionS2F returns string
     * resources rather than these constants.
     */
    public static final String AGE_RESTRICTION_R_FULL = "Restricted (R)";
    public static final String AGE_RESTRICTION_P_FULL = "Parental Guide (PG)";
    public static final String AGE_RESTRICTION_G_FULL = "Unrestricted (G)";

    /**
     * Maps an age code to its rating label; any code other than R, P or G gets the unrestricted
     * label. A switch on a null String throws NullPointerException, so the code passed in must not
     * be null.
     */
    public static String ageRestrictionS2F(Context context, String age) {
        switch (age) {
            case AGE_RESTRICTION_R:
                return context.getString(R.string.rating_restricted);  // Restricted
            case AGE_RESTRICTION_P:
                return context.getString(R.string.rating_pg);  // Parental Guidance Suggested
            case AGE_RESTRICTION_G:
                return context.getString(R.string.rating_unrestricted);  // All Ages - General Audience
            default:
                return context.getString(R.string.rating_unrestricted);  // Unknown rating
        }
    }


    /**
     * Uses the same codes for the longer description, but the fallback for an unknown code returns
     * a fixed sentence instead of reading a string resource.
     */
    public static String ageRestrictionS2Desc(Context context, String age) {
        switch (age) {
            case AGE_RESTRICTION_R:
                return context.getString(R.string.mature_content_limited);  // Restricted
            case AGE_RESTRICTION_P:
                return context.getString(R.string.content_guidance);  // Parental Guidance Suggested
            case AGE_RESTRICTION_G:
                return context.getString(R.string.suitable_all);  // All Ages - General Audience
            default:
                return "Suitable for all audiences.";  // Unknown rating
        }
    }


}
