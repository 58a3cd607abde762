package com.mellatix.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    @Test
    public void isValidEmail_needsNameAtDomain() {
        assertTrue(Validation.isValidEmail("ayse@example.com"));
        assertTrue(Validation.isValidEmail("can.ozturk+eas@mail.example.org"));
        assertFalse(Validation.isValidEmail("ayse.example.com"));
        assertFalse(Validation.isValidEmail("ayse@"));
        assertFalse(Validation.isValidEmail("ayse @example.com"));
        assertFalse(Validation.isValidEmail(""));
        assertFalse(Validation.isValidEmail(null));
    }
}
