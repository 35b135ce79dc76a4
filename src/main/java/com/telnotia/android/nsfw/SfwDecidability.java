/*
 * Turns an array of per-frame values in the range 0 to 1 into one rating, then maps that rating to
 * a safe flag, a card colour or a label. totalScore averages generateScore on the raw values with
 * generateScore on a three-point moving average. generateScore builds a 21-bucket histogram,
 * returns -1 when more than three values fall below 0.15, and otherwise weights groups of three
 * buckets, so higher values raise the score. getColor, isVideoSafe and scoreToString share the
 * cut-offs 12, 32 and 56.
 */
package com.telnotia.android.nsfw;

import android.graphics.Color;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.ArrayUtils;

public class SfwDecidability {
    private static final String TAG = "SfwDecidability";

    public boolean isVideoSafe(float flg[]){

        // A null or empty array scores 0 in totalScore, which isVideoSafe rejects.
        float flg_grad = totalScore(flg);

        return isVideoSafe(flg_grad);
    }

    public int getColor(float flg[]){
        float flg_grad = totalScore(flg);

        return getColor(flg_grad);
    }
    public int getColor(float flg_grad){
        int cardColor;
        // Comparisons are strict, so a score of exactly 56 gets the second colour and exactly 12
        // gets the last.
        if(flg_grad > 56){
            cardColor = Color.parseColor("#2dc937");
        }else if(flg_grad > 32){
            cardColor = Color.parseColor("#e7b416");
        }else if(flg_grad > 12){
            cardColor = Color.parseColor("#cc3232");
        }else{
            cardColor = Color.parseColor("#000000");
        }
        return cardColor;
    }

    /**
     * from is inclusive and to is exclusive, so getSum(3, 6, a) adds a[3], a[4] and a[5].
     */
    public float getSum(int from , int to, float arr[]){
        float sum = 0;
        for(int i = from; i< to;i++){
            sum+=arr[i];
        }
        return sum;
    }

    public float generateScore(float []flg){
        float bucketCounts[] = new float[21];
        float groupSums[] = new float[7];

        float sum = 0;
        // histogram of scores in 21 buckets of width 0.05
        for(float flgGrad : flg){
            // For example, 0.37 goes to bucket 7 and 1.0 to bucket 20. Values outside 0..1 index
            // outside bucketCounts and throw.
            int idx = (int)(flgGrad*20);
            bucketCounts[idx]+=1.;
        }

        String flagCntStr = ArrayUtils.floatArray2String(bucketCounts);
        Log.d(TAG, "flagCntStr:"+flagCntStr);
        // This test counts values, not fractions: four values below 0.15 give -1 however many
        // other values there are.
        if(bucketCounts[0]+bucketCounts[1]+bucketCounts[2]>3){
            Log.d(TAG, "## Flagged for UNSAFE NOT ALLOWED ##");
            return -1;
        }
        float bucketFractions[] = new float[21];

        for(int i = 0; i<bucketCounts.length;i++){
            // The buckets become fractions of all values, so bucketFractions sums to 1.
            bucketFractions[i] = bucketCounts[i]/flg.length;
        }

        String flagPercentCnt = ArrayUtils.floatArray2String(bucketFractions);
        Log.d(TAG, "flagPercentCnt:"+flagPercentCnt);

        // weights: -128 for the first three buckets, then 2, 4, 8, ... per group of three
        float weight = 2;
        // After the check above at most three values lie here, so this term lowers the score by at
        // most 128 times 3 divided by the array length.
        groupSums[0] = getSum(0,3,bucketFractions);
        sum+= groupSums[0]*-128;

        // The weights for groups 1 to 6 are 2, 4, 8, 16, 32 and 64, so the top score is 64. For
        // example, all values at 1.0 put fraction 1 in bucket 20 and score 64, while all values at
        // 0.5 land in group 3 and score 8.
        for(int i = 1; i<7;i++){
            groupSums[i] = getSum(i*3,i*3+3,bucketFractions);
            sum+= groupSums[i]*weight;
            weight*=2;
        }
        String accu3FlagPerCnt = ArrayUtils.floatArray2String(groupSums);
        Log.d(TAG, "accu3FlagPerCnt:"+accu3FlagPerCnt);
        Log.d(TAG, "score:"+sum+" "+scoreToString(sum));

        return sum;
    }
    /**
     * Each window covers indices i-1 to i+1, so the edge entries average only two values. For
     * example, {0.2, 0.8, 0.5} becomes {0.5, 0.5, 0.65}.
     */
    public float generateSmoothedScore(float flg[]){
        float smoothed[] = new float[flg.length];

        // moving average over each value and its neighbours
        for(int i = 0;i<flg.length;i++){
            float sum = 0;
            int cnt = 0;
            for(int j = i-1;j<i-1+3;j++){
                if(j>=0 && j<flg.length){
                    sum+= flg[j];
                    cnt+=1;
                }
            }
            // cnt is at least 1 for any non-empty array, because index i itself is always inside
            // the window.
            smoothed[i] = sum/cnt;
        }
        Log.d(TAG, "flag_1celled_2nd_order:"+ArrayUtils.floatArray2String(smoothed));
        return generateScore(smoothed);
    }
    /**
     * The two scores are averaged, so a -1 from one path does not fix the result. For example, -1
     * and 64 give 31.5, while 64 and 64 give 64.
     */
    public float totalScore(float flg[]){
        float point_total = 0;
        if(flg==null || flg.length==0)return point_total;
        point_total += generateScore(flg);
        point_total += generateSmoothedScore(flg);
        point_total = point_total/2;
        return point_total;
    }
    /**
     * A score of exactly 12 counts as unsafe, matching the "very bad" label and the black card
     * colour.
     */
    public boolean isVideoSafe(float score){
        if(score <=12){
            return false;
        }
        return true;
    }

    /**
     * Five strict cut-offs, at 56, 42, 32, 24 and 12, give six labels; a score of exactly 42, for
     * example, is "good".
     */
    public String scoreToString(float s){
        if(s>56){
            return "supb";
        }
        if(s>42){
            return "excellent";
        }
        if(s>32){
            return "good";
        }
        if(s>24){
            return "moderate";
        }
        if(s>12){
            return "bad";
        }
        return "very bad";
    }
}
