/*
 * Checks the menu details screen a user opens from explore. It covers the fields shown for a menu
 * made by UserSideSupport, the three-photo carousel and its wrap-around, and the full-page photo
 * toggle. It also checks the map marker's window and the three outcomes of a join request:
 * accepted, already requested, and refused for a deleted menu. The activity reads the
 * application's selected menu when it is created, so every test sets that first through open. With
 * no selected menu it closes at once.
 */
package com.mellatix.user_activities.base;

import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.click;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static com.mellatix.user_activities.UserSideSupport.BLUE;
import static com.mellatix.user_activities.UserSideSupport.GREEN;
import static com.mellatix.user_activities.UserSideSupport.RED;
import static com.mellatix.user_activities.UserSideSupport.shownColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.models.MenuItem;
import com.mellatix.user_activities.UserSideSupport;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserMenuDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        UserSideSupport.reset();
    }

    /** Opens the details of the menu as the explore list does: it becomes the selected menu. */
    private static UserMenuDetailsActivity open(MenuItem menu) {
        // The selection must be in place before setup() runs onCreate, which reads it.
        EatAndShareApplication.getInstance().setSelectedMenuItem(menu);
        return Robolectric.buildActivity(UserMenuDetailsActivity.class).setup().get();
    }

    private static String text(UserMenuDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void menuDetails_showMenu_photoCarousel_mapMarker() throws Exception {
        // The nanoTime suffix makes the item text unique, and addMenu finds the new menu in
        // GetAllMenus by that text.
        String items = "Grilled octopus " + System.nanoTime();
        MenuItem menu = UserSideSupport.newHostMenu(items, "21");
        EatAndShareTestSupport.logIn(USER_EMAIL, USER_PASSWORD, false);
        UserMenuDetailsActivity details = open(menu);
        assertEquals("Ayla Host", text(details, R.id.tv_hosted_by));
        assertEquals(items, text(details, R.id.tv_menu_items));
        // The price arrives as "21" and is shown with a " €" suffix.
        assertEquals("21 €", text(details, R.id.tv_price));
        assertEquals("Moda Cad. 3, Kadıköy", text(details, R.id.tv_address));
        assertEquals("Fish by the sea", text(details, R.id.tv_about));
        // Features, meal type, user type and dates all come from the fixed arguments addMenu sends
        // for every menu.
        assertEquals("Vegetarian, Garden", text(details, R.id.tv_features));
        assertEquals("Dinner", text(details, R.id.tvMealType));
        assertEquals("Everyone", text(details, R.id.tv_user_type));
        assertEquals("2030-6-1 - 2030-6-30", text(details, R.id.tv_dates));

        ImageView photo = details.findViewById(R.id.iv_user_menu_row);
        // Photos load asynchronously, so this waits for the first photo, RED, before the carousel
        // is stepped.
        UserSideSupport.waitFor(() -> Integer.valueOf(RED).equals(shownColor(photo)));
        TestSupport.savePng(details, "eas-user-menu-details");
        // next wraps 2 -> 0, previous wraps 0 -> 2
        for (int color : new int[]{GREEN, BLUE, RED}) {
            // Starting on index 0, three taps on next show GREEN (1), BLUE (2) and then RED again
            // (0).
            details.findViewById(R.id.next).performClick();
            UserSideSupport.waitFor(() -> Integer.valueOf(color).equals(shownColor(photo)));
        }
        // From index 0, previous wraps to the last photo, index 2, which is BLUE.
        details.findViewById(R.id.previous).performClick();
        UserSideSupport.waitFor(() -> Integer.valueOf(BLUE).equals(shownColor(photo)));
        // a tap shows the photo full page, another tap hides it
        ImageView full = details.findViewById(R.id.fullPageImage);
        photo.performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        // The full-page view shows the very drawable the carousel is showing, not a fresh load.
        assertEquals(photo.getDrawable(), full.getDrawable());
        full.performClick();
        assertEquals(View.GONE, full.getVisibility());

        // the map is centred on the menu; a tap on its marker opens the marker's window
        View map = details.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // tapMapAt centres the map on the menu's position and taps just above the middle, where
        // the marker's head is drawn.
        UserSideSupport.tapMapAt(map, menu.getLatLng());
        // The marker's info window is searched for inside the map view's own hierarchy.
        assertNotNull(TestSupport.find(map, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Menu Position")));
    }

    @Test
    public void joinMenu_succeedsAndCloses_againIsAlreadyRequested_removedMenuIsAnError() throws Exception {
        MenuItem menu = UserSideSupport.newHostMenu("Lentil soup " + System.nanoTime(), "5");
        EatAndShareTestSupport.logIn(USER_EMAIL, USER_PASSWORD, false);
        UserMenuDetailsActivity details = open(menu);
        click(details, R.string.join_button);
        // The activity closes only after the success alert's positive button is pressed, and the
        // posted finish needs the looper idled.
        waitForAlert(R.string.join_request_successfull).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());

        // A fresh screen on the same menu makes the server find the earlier request and answer
        // with the already-requested alert.
        UserMenuDetailsActivity again = open(menu);
        click(again, R.string.join_button);
        waitForAlert(R.string.already_join_request);
        // On a refusal the screen stays open so the user can read the alert.
        assertFalse(again.isFinishing());

        // the host removed the menu meanwhile: the server refuses
        assertEquals(1, (int) EatAndShareTestSupport.api().HostDeleteMenu(menu.getId()).execute().body());
        UserMenuDetailsActivity gone = open(menu);
        click(gone, R.string.join_button);
        // The server's refusal for a menu that no longer exists shows as the generic
        // unexpected-error alert.
        waitForAlert(R.string.unexpected_error);
        assertFalse(gone.isFinishing());
    }

    @Test
    public void noSelectedMenu_closesAtOnce() {
        // With null selected, onCreate finishes the activity instead of filling its views.
        assertTrue(open(null).isFinishing());
    }
}
