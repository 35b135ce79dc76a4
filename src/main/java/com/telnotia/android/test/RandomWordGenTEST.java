/*
 * Builds random words of letters, digits and symbols with java.util.Random, and joins several of
 * them into a space-separated string.
 */
package com.telnotia.android.test;

import java.util.Random;

public class RandomWordGenTEST {

    private static final String ALLOWED_CHARACTERS =
            "abcdefghijklmnopqrstuvwxyz" +
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                    "0123456789" +
                    "!@#$%^&*()-_=+[{]}|;:',<.>/?";
    public static String generateRandomWord(int minLength, int maxLength) {
        if (minLength < 0 || maxLength < minLength) {
            throw new IllegalArgumentException("Invalid input parameters");
        }

        Random random = new Random();
        // nextInt(max - min + 1) returns 0 to max-min, so lengths are inclusive: min 2 and max 5
        // give lengths 2 to 5.
        int wordLength = random.nextInt(maxLength - minLength + 1) + minLength;

        StringBuilder word = new StringBuilder();
        for (int i = 0; i < wordLength; i++) {
            int randomChar = random.nextInt(ALLOWED_CHARACTERS.length());
            word.append(ALLOWED_CHARACTERS.charAt(randomChar));
        }

        return word.toString();
    }

    /**
     * Words are separated by single spaces with none at the end, and a count of 0 or less returns
     * an empty string. A minimum length of 0 can leave empty words and adjacent spaces, and
     * invalid lengths throw through generateRandomWord.
     */
    public static String generateRandomString(int count,int minWordLen,int maxWordLen) {
        StringBuilder str=new StringBuilder();
        for(int i=0;i<count;i++){
            String word=generateRandomWord(minWordLen, maxWordLen);
            str.append(word);
            if(i<count-1){
                str.append(" ");
            }

        }
        return str.toString();

    }
}
