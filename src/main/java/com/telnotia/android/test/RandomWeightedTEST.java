/*
 * Checks RandomNumberUtil.weightedRandomNumber by giving nChoice options random weights and
 * drawing 4002 times per option. Each option's observed share is logged beside its weight share
 * and the gap between them.
 */
package com.telnotia.android.test;

import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.RandomNumberUtil;

import java.util.Locale;

public class RandomWeightedTEST {
    private static String TAG = "RandomWeightedTEST";

    public static void test_weighted_random(int nChoice,LinearLayout linearLayout){
        long []weights=new long[nChoice];

        long totWeight=0;
        for(int i=0;i<nChoice;i++){
            weights[i]=RandomNumberUtil.randomNumberBetween(1,42);
            totWeight+=weights[i];
        }
        long []vals=new long[nChoice];
        // Example: weights 10 and 30 give expected shares of 25% and 75%, so with 8004 draws,
        // counts near 2001 and 6003 match.
        int nTestRun=nChoice*4002;
        for(int i=0;i<nTestRun;i++){
            int select=RandomNumberUtil.weightedRandomNumber(weights,nChoice);
            // A result of -1 is not counted, so shares are taken over the draws that did pick an
            // option.
            if(select>-1)
                vals[select]+=1;
        }

        long totRun=0;
        for(int i=0;i<nChoice;i++){
            totRun+=vals[i];
        }
        for(int i=0;i<nChoice;i++){
            // If every draw returned -1, totRun is 0 and chosenP becomes NaN.
            double chosenP=((double)vals[i]/(double)totRun)*100;
            double weightP=((double)weights[i]/(double)totWeight)*100;

            double diff=Math.abs(weightP-chosenP);
            Log.d(linearLayout,TAG,i+":"+String.format(Locale.ENGLISH,"%.2f",chosenP)+"/"+String.format(Locale.ENGLISH,"%.2f",weightP)+" % diff:"+String.format(Locale.ENGLISH,"%.4f",diff)+"%");

        }

    }
}
