/*
 * Static helpers that turn bytes into uppercase hex text and back, round floats in decimal, and
 * pack an array of bits into an int and back.
 */
package com.gartenex.android.core.util;

import java.math.BigDecimal;

public final class NumberUtils {

    private static final String HEX = "0123456789ABCDEF";

    private NumberUtils() {
        // nothing to do
    }

    public static String toHex(byte[] bytes){

        if (bytes == null) {

            return "";
        }

        final StringBuilder result = new StringBuilder(bytes.length << 1);
        for (byte b: bytes) {

            // Two characters per byte, high nibble first; masking with 0x0f drops sign extension,
            // so byte -1 gives "FF".
            result
                .append(HEX.charAt((b >> 4) & 0x0f))
                .append(HEX.charAt(b & 0x0f));
        }
        return result.toString();
    }

    public static byte[] toByte(String hexString){

        // An odd trailing character is ignored: "0AF" gives one byte, 0x0A. "FF" parses to 255,
        // which byteValue turns into -1.
        int len = hexString.length() >> 1;
        byte[] ret = new byte[len];

        for(int i=0;i<len;i++){
            int offset = i << 1;
            ret[i] = Integer.valueOf(hexString.substring(offset, offset + 2),16).byteValue();
        }

        return ret;
    }

    public static float roundFloat(float value, int places) {

        // Using Float.toString keeps the short decimal form, so 2.345f at two places rounds half
        // up to 2.35.
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);

        return bd.floatValue();
    }

    public static int encodeArray(int[] numberByteArray){

        int result = 0;

        for (int i = 0; i < numberByteArray.length; i++) {

            // Element i weighs 2^i, least significant first: {1,0,1} gives 5, and decodeToArray(5,
            // 3) returns {1,0,1}.
            result += numberByteArray[i] * (Math.pow(2, i));

        }

        return result;
    }
    public static int[] decodeToArray(int num, int byteSize){

        int[] byteArray = new int[byteSize];

        for (int i = 0; i < byteSize; i++) {

            byteArray[i] = (num >>> i) & 1;

        }

        return byteArray;

    }
}
