/*
 * Feeds 100 random numbers to NumberUtil.longToHumanReadableNumber, formatting each once with unit
 * "M" and once with "L". Each number is logged beside its formatted text, and no output is
 * checked.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.NumberUtil;
import com.telnotia.android.utils.RandomNumberUtil;

public class NumUtilTest {
    private static String TAG = "NumUtilTest";

    public NumUtilTest() {
    }

    public static void runTests(Context context, LinearLayout linearLayout){


        for(int i=0;i<100;i++){
            // The digit count is drawn between 1 and 15, well inside the roughly 19 digits a long
            // can hold.
            long d=RandomNumberUtil.randomNumberNdigit(RandomNumberUtil.randomNumberBetween(1,15));
            sampleTest1(context,linearLayout,d, "M");
            sampleTest1(context,linearLayout,d, "L");
        }

    }

    private static boolean sampleTest1(Context context, LinearLayout linearLayout, long data, String unit) {
        boolean result=true;
        Log.d(linearLayout,TAG,data+" = "+NumberUtil.longToHumanReadableNumber(data, unit)+" ");

        return result;
    }
}
