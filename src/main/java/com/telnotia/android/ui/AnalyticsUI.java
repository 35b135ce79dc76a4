/*
 * Builds one horizontal, full-width, centered row of five pill buttons for user, visit, like,
 * dislike and watch-hour counts. Each number goes through NumberUtil.longToHumanReadableNumber
 * with the "M" argument before PillButton draws it. The result is a new, detached LinearLayout
 * that the caller must add to its own hierarchy.
 */
package com.telnotia.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telnotia.android.R;
import com.telnotia.android.utils.NumberUtil;

public class AnalyticsUI {

    public static LinearLayout createAnalyticsBar(Context context, long numberOfUsers, long numberOfLikes, long numberOfDisLikes, long numberOfVisits, long totalWatchMs){
        LinearLayout analyticsViewGroup = new LinearLayout(context);
        analyticsViewGroup.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        analyticsViewGroup.setLayoutParams(params);

        analyticsViewGroup.setGravity(Gravity.CENTER);

        // Pills appear in the order users, visits, likes, dislikes, hours, which differs from the
        // parameter order. Each uses the same colors and the same 3 and 2 arguments, so only the
        // text and icon change.
        analyticsViewGroup.addView(PillButton.createPillButtonWithIcon(context, NumberUtil.longToHumanReadableNumber(numberOfUsers,"M"), R.color.g_blue, R.color.white,3,2, R.drawable.baseline_person_outline_24_gray));

        analyticsViewGroup.addView(PillButton.createPillButtonWithIcon(context, NumberUtil.longToHumanReadableNumber(numberOfVisits,"M"), R.color.g_blue, R.color.white,3,2, R.drawable.baseline_eye_24_grey));

        analyticsViewGroup.addView(PillButton.createPillButtonWithIcon(context, NumberUtil.longToHumanReadableNumber(numberOfLikes,"M"), R.color.g_blue, R.color.white,3,2, R.drawable.heart_filled_white));

        analyticsViewGroup.addView(PillButton.createPillButtonWithIcon(context, NumberUtil.longToHumanReadableNumber(numberOfDisLikes,"M"), R.color.g_blue, R.color.white,3,2, R.drawable.broken_heart_filled));

        // totalWatchMs is divided by 3.6 million to give hours: 7,200,000
        // gives 2 before formatting, followed by "H". The cast truncates, so anything under
        // 3,600,000 shows as zero hours.
        analyticsViewGroup.addView(PillButton.createPillButtonWithIcon(context, NumberUtil.longToHumanReadableNumber((long) (totalWatchMs/(3.6*Math.pow(10,6))),"M")+"H", R.color.g_blue, R.color.white,3,2, R.drawable.baseline_hourglass_empty_24_grey));

        return analyticsViewGroup;
    }
}
