/*
 * Template for a screen-logged test: runTests calls one case, which echoes its data to the
 * on-screen log and always reports success.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;

public class SampleTest {
    private static String TAG = "SampleTest";

    public SampleTest() {
    }

    public static void runTests(Context context, LinearLayout linearLayout){
        sampleTest1(context,linearLayout,"sample data");

    }


    private static boolean sampleTest1(Context context, LinearLayout linearLayout, String data) {
        boolean result=true;
        Log.d(linearLayout,TAG,"sample data: "+data+" ");

        return result;
    }
}
