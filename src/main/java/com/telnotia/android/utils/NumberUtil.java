/*
 * Formats counts as short strings with a unit suffix, using either the short-scale units (K, M, B,
 * T, P, E) or the Indian units (K, L, Cr). Both formatters divide by the unit and pass the
 * quotient to roundedNumber, which caps the width of the output in characters.
 */
package com.telnotia.android.utils;

import java.util.Locale;

public class NumberUtil {
    public static String longToHumanReadableNumber(long num, String system) {
        // A negative number is formatted by its magnitude and given a "-" prefix.
        if (num < 0)
            return "-"+longToHumanReadableNumber(-num, system);
        // "M" and "L" use a width of 3, and any other system code gives "".
        switch (system){
            case "M":
                return longToHumanReadableNumberMil(num,3);
            case "L":
                return longToHumanReadableNumberLac(num,3);
            default:
                return "";

        }

    }

    /**
     * For example, 1500 gives 1.5, and roundedNumber(1.5, 3) gives "1.5", so the result is "1.5K".
     * A value of 999 stays "999".
     */
    public static String longToHumanReadableNumberMil(double num, int digits) {
        if (num < 1e3)
            return "" + (long) num;
        if (num < 1e6)
            return roundedNumber(num / 1e3, digits) + "K";
        if (num < 1e9)
            return roundedNumber(num / 1e6, digits) + "M";
        if (num < 1e12)
            return roundedNumber(num / 1e9, digits) + "B";
        if (num < 1e15)
            return roundedNumber(num / 1e12, digits) + "T";
        if (num < 1e18)
            return roundedNumber(num / 1e15, digits) + "P";
        return roundedNumber(num / 1e18, digits) + "E";

    }

    public static String longToHumanReadableNumberLac(double num, int digits) {
        if (num < 1e3)
            return "" + (long) num;
        if (num < 1e5)
            return roundedNumber(num / 1e3, digits) + "K";
        if (num < 1e7)
            return roundedNumber(num / 1e5, digits) + "L";
        // Crore uses one fewer digit. For example, 12345678 becomes 1.2345678 with width 2, which
        // leaves no decimals, so the result is "1Cr".
        if (num < 1e10)
            return roundedNumber(num / 1e7, digits-1) + "Cr";

        // From 1e10 on, the crore count is formatted recursively and "Cr" is appended. For
        // example, 2e10 becomes 2000, which formats as "2K", giving "2KCr".
        num = num/1e7;
        return longToHumanReadableNumberLac(num, digits-1)+"Cr";
    }

    public static String roundedNumber(double num, int dig) {
        String intpart = String.valueOf((long) num);
        // The width counts the integer digits plus the decimal point. For example, intpart "1"
        // with dig 3 leaves one decimal.
        int numleft = dig - intpart.length()-1;
        String rounded;
        // When the integer part already fills the width, the fraction is cut off without rounding.
        // For example, 123.456 with dig 3 gives "123".
        if (numleft<=0)
            return intpart;


        // The format rounds, so 1.96 with one decimal gives "2.0", which the loop below trims to
        // "2".
        rounded = String.format(Locale.ENGLISH,"%."+numleft+"f", num);
        // Strip trailing zeros and a trailing decimal point
        while (rounded.endsWith("0") || rounded.endsWith(".")) {
            // The loop stops once the point is removed, so zeros in the integer part, such as the
            // "10" in "10.0", are kept.
            if (rounded.endsWith(".")) {
                rounded = rounded.substring(0, rounded.length() - 1);
                break;
            }
            rounded = rounded.substring(0, rounded.length() - 1);
        }


        return rounded;
    }
}
