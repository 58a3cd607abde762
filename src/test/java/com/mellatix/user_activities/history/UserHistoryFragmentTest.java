/*
 * Tests the user's history tab against the live API. The test asks to join a fresh menu and has
 * the host change the request's status, then opens the inbox tab and finds that menu's row. It
 * checks the row's items, price, "Accepted" status and image colour. It then presses delete twice:
 * cancelling the confirm dialog keeps the request on the server, and confirming removes it from
 * both the list and the server history. Two helpers turn history into menu ids, one reading the
 * adapter's list and one reading UserGetHistory.
 */
package com.mellatix.user_activities.history;

import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static com.mellatix.user_activities.UserSideSupport.RED;
import static com.mellatix.EatAndShareTestSupport.api;
import static com.mellatix.user_activities.UserSideSupport.shownColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.R;
import com.mellatix.models.HistoryItem;
import com.mellatix.models.MenuItem;
import com.mellatix.user_activities.UserSideSupport;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserHistoryFragmentTest {

    @Before
    public void setUp() throws Exception {
        UserSideSupport.reset();
    }

    /**
     * Keeps list order, so indexOf on the result gives the adapter position of a menu.
     */
    private static List<Integer> ids(List<HistoryItem> history) {
        List<Integer> ids = new ArrayList<>();
        for (HistoryItem item : history) ids.add(item.getMenuItem().getId());
        return ids;
    }

    private static List<Integer> listed(RecyclerView list) {
        // The adapter stays null until history loads; returning an empty list lets waitFor keep
        // polling instead of failing on null.
        return list.getAdapter() == null ? new ArrayList<>() : ids(((UserHistoryAdapter) list.getAdapter()).historyItems);
    }

    private static List<Integer> onServer(int userId) throws Exception {
        // Reads the history straight from the server, independent of what the screen shows.
        return ids(api().UserGetHistory(userId).execute().body().getHistoryItems());
    }

    @Test
    public void history_showsStatus_cancelAfterConfirmRemovesRequest() throws Exception {
        MenuItem menu = UserSideSupport.newHostMenu("Çiğ köfte " + System.nanoTime(), "6");
        int me = api().Login(USER_EMAIL, USER_PASSWORD).execute().body().user.getId();
        // asked to join, and the host accepted
        assertEquals(1, (int) api().UserAddRequest(me, menu.getId()).execute().body());
        // Each API call must answer 1; after this status change the row is expected to read
        // "Accepted".
        assertEquals(1, (int) api().HostChangeUserRequestStatus(me, menu.getId(), 2).execute().body());
        UserBaseActivity home = UserSideSupport.openHome(USER_EMAIL, USER_PASSWORD);

        home.findViewById(R.id.user_bottom_tab_inbox).performClick();
        RecyclerView list = home.findViewById(R.id.rv_history);
        TestSupport.waitFor(() -> listed(list).contains(menu.getId()));
        int position = listed(list).indexOf(menu.getId());
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled in and the looper is idled first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        UserHistoryAdapter.ViewHolder row = (UserHistoryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
        assertEquals(menu.getMenuItems(), row.tvItems.getText().toString());
        assertEquals("6 €", row.tvPrice.getText().toString());
        assertEquals("Accepted", row.tvStatus.getText().toString());
        // The row image loads asynchronously, so the test polls for RED.
        UserSideSupport.waitFor(() -> Integer.valueOf(RED).equals(shownColor(row.ivImage)));
        TestSupport.savePng(home, "eas-user-history");

        // "Cancel" in the confirm dialog keeps the request
        row.ivDelete.performClick();
        // The negative button is the dialog's Cancel; the server check after idling proves nothing
        // was removed.
        waitForAlert(R.string.menu_remove_menu).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onServer(me).contains(menu.getId()));

        row.ivDelete.performClick();
        // Confirm the removal, then dismiss the success alert that follows it.
        waitForAlert(R.string.menu_remove_menu).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForAlert(R.string.menu_delete_succesfull).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without the non-null check this would pass early, since listed returns an empty list
        // while the adapter is null.
        TestSupport.waitFor(() -> list.getAdapter() != null && !listed(list).contains(menu.getId()));
        // Removal must also reach the server, not only the list.
        assertFalse(onServer(me).contains(menu.getId()));
    }
}
