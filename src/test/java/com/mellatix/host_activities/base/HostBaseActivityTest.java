/*
 * Robolectric tests of the logged-in host's home activity. One walks the four bottom tabs in turn,
 * checking that each puts its own fragment on top and that only that tab is drawn in the accent
 * colour. The other turns device location off and checks that the home prompts for it and that the
 * prompt's positive button opens the system location settings. Location mode is written before the
 * home is built because the home reads it while starting.
 */
package com.mellatix.host_activities.base;

import static com.mellatix.EatAndShareTestSupport.HOST_EMAIL;
import static com.mellatix.EatAndShareTestSupport.HOST_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static com.mellatix.host_activities.HostTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.HostTestSupport;
import com.mellatix.host_activities.inbox.HostInboxFragment;
import com.mellatix.host_activities.menus.HostMenusFragment;
import com.mellatix.host_activities.profile.HostProfileFragment;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.ui.main.ConversationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HostBaseActivityTest {
    /**
     * TABS, TEXTS and IMAGES are parallel arrays in the order explore, inbox, chat, profile, so
     * the same index names one tab's button, label and icon.
     */
    private static final int[] TABS = {R.id.host_bottom_tab_explore, R.id.host_bottom_tab_inbox, R.id.user_bottom_tab_chat, R.id.host_bottom_tab_profile};
    private static final int[] TEXTS = {R.id.host_bottom_tab_explore_text, R.id.host_bottom_tab_inbox_text, R.id.user_bottom_tab_chat_text, R.id.host_bottom_tab_profile_text};
    private static final int[] IMAGES = {R.id.host_bottom_tab_explore_image, R.id.host_bottom_tab_inbox_image, R.id.user_bottom_tab_chat_image, R.id.host_bottom_tab_profile_image};

    @Before
    public void setUp() throws Exception {
        EatAndShareTestSupport.reset();
    }

    private static void setLocationMode(int mode) {
        // Robolectric keeps this secure setting, and the activity later reads it through the same
        // content resolver.
        Settings.Secure.putInt(EatAndShareApplication.getInstance().getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    /** Only the tab of the index shows the accent colour (label and tinted icon); the others are black. */
    private static void assertOnlyTinted(HostBaseActivity home, int index) {
        for (int i = 0; i < TABS.length; i++) {
            int colour = home.getColor(i == index ? R.color.colorAccent : R.color.colorBlack);
            assertEquals(colour, ((TextView) home.findViewById(TEXTS[i])).getCurrentTextColor());
            // A tinted icon is detected only as having a non-null colour filter; untinted icons
            // must have none.
            assertEquals(i == index, ((ImageView) home.findViewById(IMAGES[i])).getColorFilter() != null);
        }
    }

    @Test
    public void hostHome_eachTabOpensItsFragmentAndTintsOnlyItsTab() throws Exception {
        // With high accuracy on, no location prompt covers the tabs.
        setLocationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        HostBaseActivity home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD).get();
        assertTrue(top(home) instanceof HostMenusFragment);
        assertOnlyTinted(home, 0);
        // Waits for the menus list to be loaded and laid out so the screenshot shows real rows.
        HostTestSupport.list(home, null);
        TestSupport.savePng(home, "eas-host-home");

        // The inbox has no menu chosen yet, so it raises the select_menu_item alert, which is
        // dismissed before the next tab is tapped.
        home.findViewById(TABS[1]).performClick();
        assertTrue(top(home) instanceof HostInboxFragment);
        assertOnlyTinted(home, 1);
        // no menu chosen yet for its participants
        waitForAlert(R.string.select_menu_item).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        home.findViewById(TABS[2]).performClick();
        assertTrue(top(home) instanceof ConversationFragment);
        assertOnlyTinted(home, 2);

        home.findViewById(TABS[3]).performClick();
        assertTrue(top(home) instanceof HostProfileFragment);
        assertOnlyTinted(home, 3);

        home.findViewById(TABS[0]).performClick();
        assertTrue(top(home) instanceof HostMenusFragment);
        assertOnlyTinted(home, 0);
    }

    @Test
    public void locationOff_promptOpensLocationSettings() throws Exception {
        // With location off the home shows the open_gps prompt while starting.
        setLocationMode(Settings.Secure.LOCATION_MODE_OFF);
        HostBaseActivity home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD).get();
        // the prompt shows while the menus load (their loading dialog is shown after it)
        AlertDialog prompt = null;
        // Every shown dialog is scanned rather than the latest one, because the menus' loading
        // dialog is shown after the prompt; if several match, the last one wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && home.getString(R.string.open_gps).contentEquals(shadowOf((AlertDialog) dialog).getMessage())) prompt = (AlertDialog) dialog;
        }
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click posts the settings intent, so the looper is idled before reading the
        // next started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}
