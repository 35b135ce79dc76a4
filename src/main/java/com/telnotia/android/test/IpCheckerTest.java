/*
 * Runs IpChecker.isLocalIp on a fixed set of addresses (loopback, two private-range addresses and
 * the all-zero address) and writes each result to the on-screen log. Nothing is asserted, so the
 * output has to be read by eye.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.IpChecker;

public class IpCheckerTest {
    private static String TAG = "IpCheckerTest";

    public IpCheckerTest() {
    }
    public static void runTests(Context context, LinearLayout linearLayout){
        checkIpTest(context,linearLayout,"127.0.0.1");
        checkIpTest(context,linearLayout,"192.168.43.1");
        checkIpTest(context,linearLayout,"0.0.0.0");
        checkIpTest(context,linearLayout,"10.8.55.11");

    }

    private static boolean checkIpTest(Context context, LinearLayout linearLayout, String ip) {
        boolean result=IpChecker.isLocalIp(ip,context);
        Log.d(linearLayout, TAG, "ip "+ip+" isLocal:"+result);
        return result;
    }
}
