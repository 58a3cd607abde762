/*
 * Checks SecurityUtils' AES helpers and MD5 digest on a plain JVM, with no Robolectric runner.
 * Each AES round trip passes a key and its reverse as the second argument, over keys from 2 to 37
 * characters. The cipher text must use only the Base64 alphabet and decrypt back to the original
 * text.
 */
package com.quaberix.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Plain JUnit: SecurityUtils needs no Android runtime (the stand-in server calls it on a plain JVM too). */
public class SecurityUtilsTest {

    private static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    @Test
    public void aes_roundTripsWithKeysOfAnyLength_andWrongKeyFails() {
        for (String key : new String[]{"u7", "905551112233", "905551112233905554445566file-key-4f1c"}) {
            // Reversing the key gives a second argument of the same length, so key lengths that
            // are not block-sized are exercised.
            String cipherText = SecurityUtils.encryptAES(key, reverse(key), "Akşam yemeği 19:00");
            assertNotEquals("Akşam yemeği 19:00", cipherText);
            assertTrue(cipherText.matches("[A-Za-z0-9+/=]+"));
            assertEquals("Akşam yemeği 19:00", SecurityUtils.decryptAES(key, reverse(key), cipherText));
        }
        String cipherText = SecurityUtils.encryptAES("905551112233", "332211155509", "secret");
        // Both arguments differ by one digit from those used to encrypt, and decryption must throw
        // IllegalArgumentException rather than return text.
        assertThrows(IllegalArgumentException.class, () -> SecurityUtils.decryptAES("905551112234", "432211155509", cipherText));
    }

    @Test
    public void textToMD5_is32LowercaseHexDigits() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", SecurityUtils.textToMD5("hello", 32));
        // The digest of another input must contain no character outside lowercase hex.
        assertFalse(SecurityUtils.textToMD5("token-sms-123456", 32).matches(".*[^0-9a-f].*"));
    }
}
