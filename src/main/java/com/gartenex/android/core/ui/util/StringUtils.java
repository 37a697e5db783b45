/*
 * Returns the text after the first colon, so "12:30" gives "30"; input without a colon throws
 * IllegalArgumentException.
 */
package com.gartenex.android.core.ui.util;

public class StringUtils {

    public static String getTime(String time) {
        int index = time.indexOf(':');
        int indexPlus = index + 1;
        if (index < 0 || indexPlus > time.length()) {
            throw new IllegalArgumentException("Wrong time");
        }
        return time.substring(time.indexOf(':') + 1);
    }
}
