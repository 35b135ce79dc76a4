/*
 * Round-trips random strings through CryptoUtils base64x encoding and decoding and counts how many
 * come back unchanged. Each test generates a string, encodes its bytes, decodes them, rebuilds a
 * String and compares it with the original, logging failures to both the log and the LinearLayout.
 * The two tests differ in string length range (9–30 versus 32–34 characters) and in whether the
 * encoded text is logged; runTests runs the second.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.utils.RandomNumberUtil;

public class Base64Test{

    private static String TAG = "Base64Test";

    public static void runTests(Context ctx, LinearLayout lv){
    	sampleTest2(ctx, lv);
    }
    
    private static boolean sampleTest1(Context ctx, LinearLayout lv){
        byte[] enc;
        String strData;
        String decStr;
        // i counts iterations and n successes; the fail count is derived as n2Params - n, e.g. 250
        // - 248 = 2.
        long i=0,n=0,n2Params = 250L;
        int nMinSrtParamLen=9;
        int nMaxSrtParamLen=30;
        String base64x;

        for (;i<n2Params;i++){
            strData = RandomStringGenerator.generateRandomString(
                RandomNumberUtil.randomNumberBetween(nMinSrtParamLen,nMaxSrtParamLen));
            
            Log.d(lv,TAG,  "str:"+strData);
            base64x = CryptoUtils.byteArrayToBase64x(strData.getBytes());
            
            enc = CryptoUtils.base64xToByteArray(base64x);
            // getBytes and new String both use the platform default charset, so equality relies on
            // the generated characters surviving that encode/decode pair.
            decStr = new String(enc);
            if(strData.equals(decStr)){
                n++;
            }else {
                Log.d(TAG, "FAILED:"+decStr);
                Log.d(lv,TAG,  "decstr:"+decStr);
            }
        }
        Log.d(lv,TAG,  "total:"+n2Params+" sucess:"+n+" fail:"+(n2Params-n));
        return true;
    }
    
    private static boolean sampleTest2(Context ctx, LinearLayout lv){
        byte[] enc;
        String base64x;
        String strData;
        String decStr;
        long i=0,n=0,n2Params = 250L;
        // Lengths are drawn only from 32 to 34 characters, so this test concentrates on inputs
        // close to 32 bytes.
        int nMinSrtParamLen=32;
        int nMaxSrtParamLen=34;

        for (;i<n2Params;i++){
            strData = RandomStringGenerator.generateRandomString(
                RandomNumberUtil.randomNumberBetween(nMinSrtParamLen,nMaxSrtParamLen));
            
            Log.d(lv,TAG,  "str:"+strData);
            
            base64x = CryptoUtils.byteArrayToBase64x(strData.getBytes());
            // Unlike sampleTest1, the encoded text is written to the log on every iteration.
            Log.d(TAG,  "base64:"+base64x);
            enc = CryptoUtils.base64xToByteArray(base64x);
            decStr = new String(enc);
            if(strData.equals(decStr)){
                n++;
            }else {
                Log.d(TAG, "FAILED:"+decStr);
                Log.d(lv,TAG,  "decstr:"+decStr);
            }
        }
        Log.d(lv,TAG,  "total:"+n2Params+" sucess:"+n+" fail:"+(n2Params-n));
        return true;
    }
}
