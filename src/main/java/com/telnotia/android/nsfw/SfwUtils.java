/*
 * Static lookups from a rating score to a card colour resource, a text colour resource and a
 * label, plus the minimum score for each age-rating letter, all using the cut-offs 12, 32 and 56.
 */
package com.telnotia.android.nsfw;

import com.telnotia.android.R;

public class SfwUtils
{

    /**
     * default sits with "R", so any other letter also returns 12; a null argument makes the string
     * switch throw NullPointerException.
     */
    public static int ageResShort2MinScore(String s)
    {
        switch(s){
            default:
            case "R":return 12;
            case "P":return 32;
            case "G":return 56;
        }
    }

    /**
     * Returns a colour resource id, not a colour value, so callers must resolve it through the
     * resources. For example, 40 gives sign_yellow.
     */
    public static int getCardColor(float score_total)
    {

        if(score_total > 56){
            return R.color.sign_green;
        }else if(score_total > 32){
            return R.color.sign_yellow;
        }else if(score_total > 12){
            return R.color.sign_red;
        }else{
            return R.color.black;
        }
    }

    /**
     * The text colour pairs with getCardColor for the same score: black text only on the yellow
     * card, white otherwise.
     */
    public static int getTextColor(float score_total)
    {

        if(score_total > 56){
            return R.color.white;
        }else if(score_total > 32){
            return R.color.black;
        }else if(score_total > 12){
            return R.color.white;
        }else{
            return R.color.white;
        }
    }

    /**
     * The strict comparisons make a score of exactly 56 "Parent Guide" and exactly 12 "Deleted".
     */
    public static String getTextNotation(float score_total)
    {

        if(score_total > 56){
            return "General";
        }else if(score_total > 32){
            return "Parent Guide";
        }else if(score_total > 12){
            return "Restricted";
        }else{
            return "Deleted";
        }
    }
}
