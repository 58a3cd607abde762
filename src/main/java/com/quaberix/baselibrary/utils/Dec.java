/*
 * Packs text into long values and back. Each long holds up to seven characters as base-255 digits,
 * with the first character as the most significant digit.
 */
package com.quaberix.baselibrary.utils;

public class Dec {
    public static final String decrypter(long[] arr) {

        int len = arr.length;
        if (len == 0) return "";
        StringBuilder sb = new StringBuilder(len * 7);

        // Walks the array from last to first and peels digits off the low end, prepending each
        // one, so the characters come out in their original order.
        for (len--; len >= 0; len--) {
            long val = arr[len];
            while (val > 0) {
                sb.insert(0, (char) (val % 255));
                val /= 255;
            }
        }
        return sb.toString();
    }

    public static final String encrypter(String test) {

        int realLen = test.length();
        char[] cArr = test.toCharArray();

        int arrLen = cArr.length / 7;
        if (realLen % 7 != 0) arrLen++;
        long arr[] = new long[arrLen];

        for (int i = 0; i < realLen; i++) {
            // Example: "AB" becomes 65*255+66 = 16641, which is printed as 0x4101L.
            arr[i / 7] *= 255;
            arr[i / 7] += cArr[i];
        }

        StringBuilder ret = new StringBuilder();

        for (long x : arr) {
            ret.append("0x").append(String.format("%XL, ", x));
        }

        String retS = ret.toString();
        retS = retS.substring(0, retS.length() - 2);

        return retS;
    }
}
