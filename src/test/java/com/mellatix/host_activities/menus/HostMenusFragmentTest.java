/*
 * Checks the host's own-menus list on the home: the contents of a row, deleting a menu only after
 * confirmation, and a home recreated while its menus load. Data is set up through the API. The
 * home is opened with HostTestSupport.home, and its list is read with list(), which can wait for a
 * reloaded adapter. loadings() is read before and after an action to show that a cancelled delete
 * showed no loading dialog.
 */
package com.mellatix.host_activities.menus;

import static com.mellatix.EatAndShareTestSupport.HOST_EMAIL;
import static com.mellatix.EatAndShareTestSupport.HOST_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.PASSWORD;
import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.newUser;
import static com.mellatix.EatAndShareTestSupport.upload;
import static com.mellatix.host_activities.HostTestSupport.addMenu;
import static com.mellatix.host_activities.HostTestSupport.alertAfter;
import static com.mellatix.EatAndShareTestSupport.api;
import static com.mellatix.host_activities.HostTestSupport.list;
import static com.mellatix.host_activities.HostTestSupport.loadings;
import static com.mellatix.host_activities.HostTestSupport.myMenu;
import static com.mellatix.host_activities.HostTestSupport.top;
import static com.mellatix.host_activities.HostTestSupport.userId;
import static com.quaberix.baselibrary.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.host_activities.HostTestSupport;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.models.MenuItem;
import com.mellatix.models.UserItem;
import com.mellatix.user_activities.UserSideSupport;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class HostMenusFragmentTest {

    @Before
    public void setUp() throws Exception {
        EatAndShareTestSupport.reset();
    }

    @Test
    public void listMyMenus_rowShowsPhotoItemsPriceAndApprovedOfTotal() throws Exception {
        // A fresh host is created so its list holds only the one menu added here.
        UserItem host = newUser(2, "Elif Yıldız", "-");
        // upload() supplies an image in a solid colour, so the row has a real photo to load.
        MenuItem menu = addMenu(host.getId(), "Börek, ayran, cacık", upload(Color.rgb(0xE0, 0xA0, 0x30)));
        int mehmet = userId(USER_EMAIL, USER_PASSWORD);
        api().UserAddRequest(mehmet, menu.getId()).execute();
        // Status 2 is what counts the request as approved: the row below shows 1 of 6.
        api().HostChangeUserRequestStatus(mehmet, menu.getId(), 2).execute();

        HostBaseActivity home = HostTestSupport.home(host.getEmail(), PASSWORD).get();
        RecyclerView list = list(home, null);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Börek, ayran, cacık", ((TextView) row.findViewById(R.id.tv_host_menu_row_items)).getText().toString());
        // Price and capacity are not set by the test, so "20 €" and the 6 below come from the
        // defaults addMenu gives a menu.
        assertEquals("20 €", ((TextView) row.findViewById(R.id.tv_host_menu_row_price)).getText().toString());
        // Approved over total places: one accepted request of six gives "1/6".
        assertEquals("1/6", ((TextView) row.findViewById(R.id.tv_participants)).getText().toString());
        // The photo loads asynchronously, so the test polls until the image has a drawable before
        // the screenshot.
        UserSideSupport.waitFor(() -> ((ImageView) row.findViewById(R.id.iv_host_menu_row)).getDrawable() != null);
        TestSupport.savePng(home, "eas-host-menus");
    }

    @Test
    public void deleteMenu_onlyAfterConfirm_thenGoneFromList() throws Exception {
        int hostId = userId(HOST_EMAIL, HOST_PASSWORD);
        String items = "Pide, şalgam " + System.nanoTime();
        addMenu(hostId, items, "first.jpg");
        HostBaseActivity home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD).get();
        RecyclerView list = list(home, null);
        // A cancelled delete must leave this count unchanged.
        int loadings = loadings();

        // The negative button cancels the remove-menu confirmation.
        alertAfter(row(list, items).findViewById(R.id.iv_delete), R.string.menu_remove_menu)
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the cancel posted before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loadings, loadings());
        assertNotNull(myMenu(hostId, items));

        // This time the positive button confirms, so the delete request runs and its success alert
        // follows.
        alertAfter(row(list, items).findViewById(R.id.iv_delete), R.string.menu_remove_menu)
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EatAndShareTestSupport.waitForAlert(R.string.menu_delete_succesfull).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // list() with the old adapter waits for the reloaded list; row() gives null when no row
        // matches.
        assertNull(row(list(home, list.getAdapter()), items));
        // myMenu gives null once the server no longer lists the menu for this host.
        assertNull(myMenu(hostId, items));
    }

    @Test
    public void homeRecreatedWhileMenusLoad_newScreenListsThem() throws Exception {
        ActivityController<HostBaseActivity> home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD);
        HostBaseActivity first = home.get();
        // Waiting for the first load makes sure the menus fragment and its progressDialog exist.
        list(first, null);
        HostMenusFragment menus = (HostMenusFragment) top(first);
        // Holding the Store's monitor keeps the reload started by resume unanswered until the
        // activity has been recreated.
        synchronized (Store.get()) { // the stand-in answers nothing meanwhile
            home.pause().resume(); // the menus load again
            home.recreate(); // e.g. the phone turned
            // the system removes the windows the old screen left, its loading dialog too (Robolectric does not)
            first.getWindowManager().removeViewImmediate(menus.progressDialog.getWindow().getDecorView());
        }
        // After the lock is released the new screen must end with a filled adapter of its own.
        assertNotNull(list(home.get(), null).getAdapter());
    }
}
