/*
 * Robolectric test of the user-side explore map. It creates a host menu with a unique name, opens
 * the home screen and selects the second tab, then waits until the map fragment's cache holds that
 * menu. It checks that the cache carries the same ids and the same count as the menus in the
 * explore fragment's shared response. It then taps the menu's spot on the map and checks the info
 * window's items, price format, title and image colour. Finally it clicks the window and checks
 * that the details screen starts with that menu selected app-wide.
 */
package com.mellatix.user_activities.explore;

import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static com.mellatix.user_activities.UserSideSupport.ORANGE;
import static com.mellatix.user_activities.UserSideSupport.shownColor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.models.MenuItem;
import com.mellatix.user_activities.UserSideSupport;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.mellatix.user_activities.base.UserMenuDetailsActivity;
import com.mellatix.user_activities.base.UserPagerAdapter;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UserExploreMapsFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test begins from the state UserSideSupport.reset sets
        // up.
        UserSideSupport.reset();
    }

    private static Set<Integer> ids(Iterable<MenuItem> menus) {
        Set<Integer> ids = new HashSet<>();
        for (MenuItem m : menus) ids.add(m.getId());
        return ids;
    }

    @Test
    public void exploreMap_markerPerMenu_infoWindowShowsMenu_tapOpensDetails() throws Exception {
        // The nanoTime suffix makes the item text unique on each run, so the text assertion on the
        // info window can only match this menu.
        String items = "Stuffed mussels " + System.nanoTime();
        MenuItem menu = UserSideSupport.newHostMenu(items, "9");
        UserBaseActivity home = UserSideSupport.openHome(USER_EMAIL, USER_PASSWORD);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The pager adapter's tab2 is the map fragment; the test reaches it directly to read its
        // cache and map view.
        UserExploreMapsFragment maps = ((UserPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).tab2;
        // Menus load in the background; waitFor idles the main looper until the new id is cached
        // and fails after ten seconds.
        TestSupport.waitFor(() -> ids(maps.cache.values()).contains(menu.getId()));
        assertEquals(ids(UserExploreFragment.menusResponse.getMenuItems()), ids(maps.cache.values()));
        // Equal id sets can hide duplicate entries; equal sizes also show there is exactly one
        // cache entry per menu item.
        assertEquals(UserExploreFragment.menusResponse.getMenuItems().size(), maps.cache.size());

        // A tap at the menu's LatLng selects its marker, which fills the info window views read
        // below.
        UserSideSupport.tapMapAt(maps.mMapView, menu.getLatLng());
        TextView shownItems = maps.mMapView.findViewById(R.id.tvMenuItems);
        assertEquals(items, shownItems.getText().toString());
        // The price "9" given to newHostMenu is shown with a euro suffix, as "9 €".
        assertEquals("9 €", ((TextView) maps.mMapView.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("Ayla Host", ((TextView) maps.mMapView.findViewById(R.id.tvTitle)).getText().toString());
        // The image arrives asynchronously, so the test polls until shownColor reports ORANGE
        // instead of reading it once.
        UserSideSupport.waitFor(() -> Integer.valueOf(ORANGE).equals(shownColor((ImageView) maps.mMapView.findViewById(R.id.imageView))));
        // Saves the screen as screens/eas-user-map.png under the build directory, for inspection.
        TestSupport.savePng(home, "eas-user-map");

        ((View) shownItems.getParent().getParent()).performClick();
        // Robolectric records the started activity rather than launching it, and
        // getNextStartedActivity hands back that intent.
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(UserMenuDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The tapped menu must also be stored as the application's selected menu item, which the
        // details screen reads.
        assertEquals(menu.getId(), EatAndShareApplication.getInstance().getSelectedMenuItem().getId());
    }
}
