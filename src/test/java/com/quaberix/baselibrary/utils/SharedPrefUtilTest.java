/*
 * Checks SharedPrefUtil through getInstance: a missing key reads as an empty string. A stored
 * value is seen by a later getInstance call. deleteAll removes the value, so the key reads empty
 * again.
 */
package com.quaberix.baselibrary.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getString_missingKeyGivesEmpty_storedValueSurvives_deleteAllClears() {
        assertEquals("", SharedPrefUtil.getInstance(app).getString("PIN"));
        SharedPrefUtil.getInstance(app).putString("PIN", "1234");
        assertEquals("1234", SharedPrefUtil.getInstance(app).getString("PIN"));
        SharedPrefUtil.getInstance(app).deleteAll();
        assertEquals("", SharedPrefUtil.getInstance(app).getString("PIN"));
    }
}
