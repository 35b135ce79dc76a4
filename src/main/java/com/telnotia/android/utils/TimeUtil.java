/*
 * Reads the current time and turns stamps in epoch milliseconds into display text: a relative age
 * built from string resources, a same-day clock time or a date, or a custom pattern in the default
 * locale.
 */
package com.telnotia.android.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.telnotia.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wall-clock stamps in epoch milliseconds, and their texts for the screens.
 */
public class TimeUtil {
    private static final String TAG = "TimeUtil";

    public static long getTimeStampMillis() {
        return System.currentTimeMillis();
    }

    public static String getTimeStampMillisString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * System.nanoTime has no fixed origin, so only differences between two of its values mean
     * anything.
     */
    public static long getTimeStampNanos() {
        return System.nanoTime();
    }

    /**
     * Expired only when strictly more than intervalMs has passed: with lastTs 1000 and intervalMs
     * 500, a current time of 1500 gives false and 1501 gives true.
     */
    public static boolean isIntervalExpired(long lastTs, long intervalMs) {
        return getTimeStampMillis() - lastTs > intervalMs;
    }

    /**
     * "5 mins ago" style text from the R.string.time_* strings, which take the count as %d.
     */
    public static String humanReadableTime(Context context, Long timeMs) {
        if (timeMs == null) {
            return "";
        }
        // Stamps in the future are clamped to 0 and so read as now.
        long diff = Math.max(0, getTimeStampMillis() - timeMs);
        long secs = diff / DateUtils.SECOND_IN_MILLIS;
        long mins = diff / DateUtils.MINUTE_IN_MILLIS;
        long hrs = diff / DateUtils.HOUR_IN_MILLIS;
        long days = diff / DateUtils.DAY_IN_MILLIS;
        if (secs < 5) return context.getString(R.string.time_now);
        // Each step moves to the next larger unit only once at least one whole unit of it has
        // passed. So 90000 ms gives mins 1 and hrs 0, which shows as one minute, singular; 45 days
        // gives one month, and 29 days gives four weeks.
        if (mins < 1) return plural(context, secs, R.string.time_sec_ago, R.string.time_secs_ago);
        if (hrs < 1) return plural(context, mins, R.string.time_min_ago, R.string.time_mins_ago);
        if (days < 1) return plural(context, hrs, R.string.time_hr_ago, R.string.time_hrs_ago);
        if (days < 7) return plural(context, days, R.string.time_day_ago, R.string.time_days_ago);
        if (days < 30) return plural(context, days / 7, R.string.time_week_ago, R.string.time_weeks_ago);
        if (days < 365) return plural(context, days / 30, R.string.time_month_ago, R.string.time_months_ago);
        return plural(context, days / 365, R.string.time_year_ago, R.string.time_years_ago);
    }

    private static String plural(Context context, long n, int one, int many) {
        return context.getString(n == 1 ? one : many, n);
    }

    /**
     * The clock time for a stamp of today, otherwise its date.
     */
    public static String humanReadableNormalizedTime(Context context, Long timeMs) {
        return DateUtils.formatSameDayTime(timeMs, getTimeStampMillis(), DateFormat.MEDIUM, DateFormat.SHORT).toString();
    }

    public static String timestampToLocalTime(Long timeMs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }
}
