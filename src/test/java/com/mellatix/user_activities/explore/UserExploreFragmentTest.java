/*
 * Checks the explore tab of the user home: the menu list, its local cache and its price and text
 * filters. listed() reads the menu ids straight from the adapter, and row() scrolls a menu's row
 * into view to get its holder. Tests add their own menus with unique text, so they can find those
 * menus among all the others the server holds. UserSideSupport.reset() zeroes the cache time and
 * turns both filters off before each test.
 */
package com.mellatix.user_activities.explore;

import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static com.mellatix.user_activities.UserSideSupport.ORANGE;
import static com.mellatix.user_activities.UserSideSupport.RED;
import static com.mellatix.user_activities.UserSideSupport.shownColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.models.MenuItem;
import com.mellatix.models.UserItem;
import com.mellatix.user_activities.UserSideSupport;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.mellatix.user_activities.base.UserMenuDetailsActivity;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserExploreFragmentTest {

    @Before
    public void setUp() throws Exception {
        UserSideSupport.reset();
    }

    /** The ids of the menus the list shows, in order. */
    private static List<Integer> listed(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        // Before the first fetch the list has no adapter, which reads as an empty list.
        if (list.getAdapter() != null) for (MenuItem m : ((UserMenusAdapter) list.getAdapter()).menuItems) ids.add(m.getId());
        return ids;
    }

    private static UserMenusAdapter.ViewHolder row(RecyclerView list, int menuId) {
        int position = listed(list).indexOf(menuId);
        // findViewHolderForAdapterPosition returns only laid-out rows, so the row is scrolled in
        // and the looper idled first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (UserMenusAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void exploreList_showsMenusWithHostPhoto_tapOpensDetails() throws Exception {
        String items = "Sea bass, rocket " + System.nanoTime();
        MenuItem menu = UserSideSupport.newHostMenu(items, "12");
        UserBaseActivity home = UserSideSupport.openHome(USER_EMAIL, USER_PASSWORD);
        RecyclerView list = home.findViewById(R.id.rv_menus);
        // The fetch runs asynchronously after the home opens; waiting for this test's menu ensures
        // it includes it.
        TestSupport.waitFor(() -> listed(list).contains(menu.getId()));
        // every host's menus, as GetAllMenus gives them
        List<Integer> all = new ArrayList<>();
        for (MenuItem m : EatAndShareTestSupport.api().GetAllMenus().execute().body().getMenuItems()) all.add(m.getId());
        // The unfiltered list shows every menu in the order GetAllMenus returns.
        assertEquals(all, listed(list));

        UserMenusAdapter.ViewHolder row = row(list, menu.getId());
        assertEquals(items, row.tvItems.getText().toString());
        assertEquals("12 €", row.tvPrice.getText().toString());
        assertEquals("0/6", row.tvCount.getText().toString());
        // ivHost shows the host's ORANGE photo and ivImage the menu's first photo, RED, once both
        // have loaded.
        UserSideSupport.waitFor(() -> Integer.valueOf(ORANGE).equals(shownColor(row.ivHost)) && Integer.valueOf(RED).equals(shownColor(row.ivImage)));
        TestSupport.savePng(home, "eas-user-explore");

        row.ivImage.performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(UserMenuDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Tapping the photo stores the menu as selected before starting details, which reads it on
        // create.
        assertEquals(menu.getId(), EatAndShareApplication.getInstance().getSelectedMenuItem().getId());
    }

    @Test
    public void menusWithinAMinuteComeFromTheLastFetch_laterFromTheServer() throws Exception {
        UserItem host = EatAndShareTestSupport.newUser(2, "Ayla Host", "-");
        UserBaseActivity home = UserSideSupport.openHome(USER_EMAIL, USER_PASSWORD);
        RecyclerView list = home.findViewById(R.id.rv_menus);
        // The first fetch sets lastTime, so the menu added next is newer than the cached list.
        TestSupport.waitFor(() -> !listed(list).isEmpty());
        MenuItem added = UserSideSupport.addMenu(host, "Pide " + System.nanoTime(), "4", new LatLng(40.99, 29.03), "-", "-", "-");
        // Within cacheDuration of the last fetch, callService(false) reuses the cached menus and
        // the new one is missing.
        UserExploreFragment.callService(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listed(list).contains(added.getId()));

        // Moving lastTime back by cacheDuration + 1 makes the cache stale, so the next call
        // fetches again.
        UserExploreFragment.lastTime -= UserExploreFragment.cacheDuration + 1;
        UserExploreFragment.callService(false);
        TestSupport.waitFor(() -> listed(list).contains(added.getId()));
    }

    @Test
    public void filterByPriceAndText_listShowsOnlyMatches_invalidInputWarns() throws Exception {
        // The unique word ensures only this test's two menus can match the text filter.
        String word = "Kale" + System.nanoTime();
        UserItem host = EatAndShareTestSupport.newUser(2, "Ayla Host", "-");
        LatLng at = new LatLng(40.99, 29.03);
        // The prices 7001 and 7001.5 sit on either side of the end price set later.
        MenuItem soup = UserSideSupport.addMenu(host, word + " soup", "7001", at, "-", "-", "-");
        MenuItem pie = UserSideSupport.addMenu(host, word + " pie", "7001.5", at, "-", "-", "-");
        UserBaseActivity home = UserSideSupport.openHome(USER_EMAIL, USER_PASSWORD);
        RecyclerView list = home.findViewById(R.id.rv_menus);
        TestSupport.waitFor(() -> listed(list).contains(pie.getId()));
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.cbPrice).performClick();
        ((EditText) home.findViewById(R.id.etPriceStart)).setText("7000");
        // With the price filter on and no end price, the range is rejected.
        home.findViewById(R.id.btnShowResult).performClick();
        waitForAlert(R.string.filter_invalid_price).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) home.findViewById(R.id.etPriceEnd)).setText("7001");
        home.findViewById(R.id.cbMenuItem).performClick();
        ((EditText) home.findViewById(R.id.etMealContent)).setText("Ka");
        home.findViewById(R.id.btnShowResult).performClick();
        waitForAlert(R.string.filter_invalid_menu).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.savePng(home, "eas-user-filter");

        // both filters: the end price is inclusive, 7001.5 is past it
        ((EditText) home.findViewById(R.id.etMealContent)).setText(word);
        home.findViewById(R.id.btnShowResult).performClick();
        // Soup at 7001 is within 7000–7001, since the end is inclusive; pie at 7001.5 is over it.
        TestSupport.waitFor(() -> listed(list).size() == 1);
        assertEquals(soup.getId(), (int) listed(list).get(0));
        // Showing results switches the pager back to the list page, index 0.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());

        // the text alone, case-sensitive
        home.findViewById(R.id.cbPrice).performClick();
        home.findViewById(R.id.btnShowResult).performClick();
        TestSupport.waitFor(() -> listed(list).size() == 2);
        ((EditText) home.findViewById(R.id.etMealContent)).setText(word.toUpperCase());
        home.findViewById(R.id.btnShowResult).performClick();
        TestSupport.waitFor(() -> listed(list).isEmpty());
    }
}
