/*
 * Parses decimal text to an int, returning defValue for null, non-numeric or out-of-range input.
 */
package com.sq.api.util;

public class NumberUtil {

    public static int parseInt(CharSequence cs, int defValue) {
        try {
            if (cs == null) {
                return defValue;
            }
            Integer i = Integer.valueOf(cs.toString());
            return i;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
