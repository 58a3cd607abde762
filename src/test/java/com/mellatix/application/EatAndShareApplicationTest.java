/*
 * Robolectric tests of the application class through the screens that use it. Logging out from
 * either kind of home must clear the stored user and UserInfo.myUserID, disconnect the socket
 * client and open the login screen in a cleared task. The features and meal-type lookups are
 * filled from the server once LoginActivity starts, and unknown ids map to empty text. onCreate
 * must copy every address setting from the string resources into the framework, API and image
 * constants.
 */
package com.mellatix.application;

import static com.mellatix.EatAndShareTestSupport.storedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.login.LoginActivity;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EatAndShareApplicationTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from whatever state EatAndShareTestSupport.reset leaves behind.
        EatAndShareTestSupport.reset();
    }

    /** Opens the home, taps its profile tab and the log-out icon; checks the user is gone and the login screen shows. */
    private static void logOutFrom(Intent homeIntent, int profileTab) throws Exception {
        Activity home = EatAndShareTestSupport.open(homeIntent);
        // The tab click commits its fragment asynchronously, so the main looper is idled before
        // looking up ivLogOut; without it the profile view may not be attached yet and the lookup
        // returns null.
        home.findViewById(profileTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ivLogOut).performClick();

        assertNull(storedUser());
        assertNull(UserInfo.myUserID);
        assertTrue(home.isFinishing());
        assertFalse(SpexMesajSocketClient.getInstance().isConnected());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK means the finished home is not left under the login screen for Back to return
        // to.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity login = EatAndShareTestSupport.open(next);
        // A login screen that finishes at once would mean it still saw a logged-in user and moved
        // on.
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.etEmailAddress));
    }

    @Test
    public void logOutFromEitherProfileTab_clearsUser_showsLogin() throws Exception {
        // Host and plain user get different homes with different bottom bars, so each passes its
        // own profile tab id.
        logOutFrom(EatAndShareTestSupport.logIn(EatAndShareTestSupport.HOST_EMAIL, EatAndShareTestSupport.HOST_PASSWORD, true),
                R.id.host_bottom_tab_profile);
        logOutFrom(EatAndShareTestSupport.logIn(EatAndShareTestSupport.USER_EMAIL, EatAndShareTestSupport.USER_PASSWORD, false),
                R.id.user_bottom_tab_profile);
    }

    @Test
    public void getFeatures_namesFromGetFeatures_unknownIdsLeftOut() throws Exception {
        for (String name : new String[]{"features", "mealTypes"}) {
            // Both static lists are emptied by reflection so the values asserted below must come
            // from a new load triggered by LoginActivity, not from an earlier test.
            java.lang.reflect.Field f = EatAndShareApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, new java.util.ArrayList<>());
        }
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Polls until meal type 3 has a name, which marks that the load has finished.
        TestSupport.waitFor(() -> !EatAndShareApplication.getMealType(3).isEmpty());
        assertEquals("Dinner", EatAndShareApplication.getMealType(3));
        assertEquals("", EatAndShareApplication.getMealType(99));
        // Ids are split on ';', names joined with ", "; an id with no name, such as 42 in "2;42",
        // is left out, leaving just "Vegan".
        assertEquals("Vegetarian, Garden", EatAndShareApplication.getFeatures("1;5"));
        assertEquals("Vegan", EatAndShareApplication.getFeatures("2;42"));
        assertEquals("", EatAndShareApplication.getFeatures(""));
        assertEquals(EatAndShareApplication.getUserTypes().get(0), EatAndShareApplication.getUserType(0));
        // An index equal to the list size is one past the end and yields "" rather than an
        // exception.
        assertEquals("", EatAndShareApplication.getUserType(EatAndShareApplication.getUserTypes().size()));
    }

    @Test
    public void onCreate_pointsEveryAddressAtTheSettings() {
        EatAndShareApplication app = EatAndShareApplication.getInstance();
        assertEquals(app.getString(R.string.settings_service_address), com.quaberix.msgframework.utils.Consts.SERVICE_ADDRESS);
        assertEquals(app.getString(R.string.settings_ws_address), com.quaberix.msgframework.utils.Consts.WS_ADDRESS);
        assertEquals(app.getString(R.string.settings_eatandshare_api_address), com.mellatix.web_service.api.ApiClient.BASE_URL);
        assertEquals(app.getString(R.string.settings_image_base_url), Consts.IMAGE_BASE_URL);
        assertEquals(app.getString(R.string.settings_signaling_server), com.quaberix.msgframework.utils.Config.signalingServerIpPort);
        assertTrue(com.quaberix.msgframework.utils.Config.videoCallEnabled && com.quaberix.msgframework.utils.Config.starEnabled);
    }
}
