/*
 * Checks the user home's bottom bar. After login all four tab fragments are added at once and the
 * explore one is visible. Each tap on a tab must show only that tab's fragment and colour only its
 * label with the accent colour. The three arrays are parallel, so index i names the same tab in
 * each.
 */
package com.mellatix.user_activities.base;

import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellatix.R;
import com.mellatix.user_activities.UserSideSupport;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserBaseActivityTest {

    @Before
    public void setUp() throws Exception {
        UserSideSupport.reset();
    }

    @Test
    public void userHome_eachTabShowsItsFragmentAndHidesTheOthers() throws Exception {
        UserBaseActivity home = UserSideSupport.openHome(USER_EMAIL, USER_PASSWORD);
        Fragment[] tabs = {home.fragmentHome, home.fragmentEat, home.fragmentDrink, home.fragmentBasket};
        int[] tabIds = {R.id.user_bottom_tab_explore, R.id.user_bottom_tab_inbox, R.id.user_bottom_tab_chat, R.id.user_bottom_tab_profile};
        int[] labelIds = {R.id.user_bottom_tab_explore_text, R.id.user_bottom_tab_inbox_text, R.id.user_bottom_tab_chat_text, R.id.user_bottom_tab_profile_text};
        TestSupport.waitFor(() -> true);
        // The fragments are added up front and switched by hiding, not replaced, which is why
        // every one reports isAdded.
        for (Fragment tab : tabs) assertTrue(tab.isAdded());
        assertFalse(home.fragmentHome.isHidden());
        TestSupport.savePng(home, "eas-user-home");

        int accent = ContextCompat.getColor(home, R.color.colorAccent);
        // Starting at 1 makes the first tap a real change away from the visible explore tab;
        // ending at 0 checks the way back to it.
        for (int t : new int[]{1, 2, 3, 0}) {
            home.findViewById(tabIds[t]).performClick();
            // The click's fragment transaction is posted, so the main looper must run before
            // hidden state and label colours are read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < tabs.length; i++) {
                // For t = 2, only index 2 may be visible; indexes 0, 1 and 3 must be hidden.
                assertEquals(i != t, tabs[i].isHidden());
                assertEquals(i == t, ((TextView) home.findViewById(labelIds[i])).getCurrentTextColor() == accent);
            }
        }
    }
}
