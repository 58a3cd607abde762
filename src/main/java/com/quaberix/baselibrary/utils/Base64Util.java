/*
 * Wraps Android Base64 with NO_WRAP, so encoded output is a single line with no line breaks, and
 * decode reads that same form.
 */
package com.quaberix.baselibrary.utils;

import android.util.Base64;

public class Base64Util {
    public static byte[] encode(byte[] encryptedData){
        return Base64.encode(encryptedData,Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] encryptedData){
        return Base64.decode(encryptedData,Base64.NO_WRAP);
    }
}
