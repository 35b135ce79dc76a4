/*
 * Checks that TextCompressor round-trips text. Ninety times it compresses a random hex string of
 * between 2000 and 5000 characters, decompresses it, compares the result with the input and logs
 * the size ratio. It then shows how many runs matched.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.RandomNumberUtil;
import com.telnotia.android.utils.TextCompressor;

import java.io.IOException;
import java.util.Locale;

public class TextCompressorTest {
    private static String TAG = "TextCompressorTest";

    public TextCompressorTest() {
    }

    public static void runTests(Context context, LinearLayout linearLayout){
        int success_count=0;
        int max_run=90;
        for(int i=0;i<max_run;i++){
            boolean result=sampleTest1(context,linearLayout);
            success_count+=result?1:0;

        }
        Log.d(linearLayout,TAG,"success:"+success_count+"/"+max_run);

    }

    private static boolean sampleTest1(Context context, LinearLayout linearLayout) {
        boolean isValid=false;

        int randomTextLen=RandomNumberUtil.randomNumberBetween(2000,5000);
        String data=RandomStringGenerator.generateRandomHexString(randomTextLen);
        // The full input goes to the screen log, while the compressed and decompressed texts are
        // logged without the layout argument.
        Log.d(linearLayout, TAG,"sample data: "+data+" ");

        try {

            String compressed=TextCompressor.compress(data);
            Log.d(TAG, "Compressed Text: " + compressed);

            String decompressed=TextCompressor.decompress(compressed);
            Log.d(TAG, "Decompressed Text: " + decompressed);
            isValid=data.equals(decompressed);

            long original_len=data.length();
            long compressed_len=compressed.length();
            // The ratio is compressed length over original length as a percentage: 1500 of 3000
            // characters prints 50.00, and values above 100 mean the output grew.
            double percentage=(double) (compressed_len*100)/original_len;
            String percentText= String.format(Locale.ENGLISH,"%.2f",percentage);
            String summary="space used:"+percentText+" of original "+compressed_len+"/"+original_len;
            Log.d(linearLayout, TAG, summary);



        } catch (IOException e) {
            e.printStackTrace();
        }
        return isValid;
    }
}
