package com.quaberix.baselibrary.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES and MD5 for messages, media URLs and the login password.
 * <p>
 * AES scheme: key and iv may be strings of any length (callers pass a text and its reverse). The AES key is
 * SHA-256 of the key's UTF-8 bytes (AES-256), the IV is MD5 of the iv's UTF-8 bytes (16 bytes).
 * AES/CBC/PKCS5Padding over the UTF-8 text; the cipher text is Base64Util's Base64 (no line breaks).
 * A wrong key or text that is not such cipher text throws IllegalArgumentException (unchecked).
 */
public class SecurityUtils {

    public static String encryptAES(String key, String iv, String plainText) {
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, key, iv, plainText.getBytes(StandardCharsets.UTF_8));
        return new String(Base64Util.encode(encrypted), StandardCharsets.UTF_8);
    }

    public static String decryptAES(String key, String iv, String cipherText) {
        byte[] decrypted = aes(Cipher.DECRYPT_MODE, key, iv, Base64Util.decode(cipherText.getBytes(StandardCharsets.UTF_8)));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /** The MD5 of the UTF-8 text as lowercase hex (32 characters), cut to its first len characters. */
    public static String textToMD5(String text, int len) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest("MD5", text)) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, len);
    }

    private static byte[] aes(int mode, String key, String iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(digest("SHA-256", key), "AES"), new IvParameterSpec(digest("MD5", iv)));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("AES failed: " + e.getMessage(), e);
        }
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
