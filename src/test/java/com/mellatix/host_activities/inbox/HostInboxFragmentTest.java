/*
 * Checks the host's participants (inbox) fragment: accepting and rejecting requests from its rows,
 * and that a home recreated while participants load still lists them. Requests are created through
 * the API, and the UI is then driven from the host home. Each accept or reject shows a success
 * alert and reloads the list. The test waits for that reload with list(home, oldAdapter) and then
 * checks the rows against the server's participants and the menu's approved count.
 */
package com.mellatix.host_activities.inbox;

import static com.mellatix.EatAndShareTestSupport.HOST_EMAIL;
import static com.mellatix.EatAndShareTestSupport.HOST_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static com.mellatix.host_activities.HostTestSupport.addMenu;
import static com.mellatix.host_activities.HostTestSupport.alertAfter;
import static com.mellatix.EatAndShareTestSupport.api;
import static com.mellatix.host_activities.HostTestSupport.list;
import static com.mellatix.host_activities.HostTestSupport.myMenu;
import static com.mellatix.host_activities.HostTestSupport.top;
import static com.mellatix.host_activities.HostTestSupport.userId;
import static com.quaberix.baselibrary.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.HostTestSupport;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.models.MenuItem;
import com.mellatix.models.ParticipantItem;
import com.mellatix.models.enums.Status;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class HostInboxFragmentTest {

    @Before
    public void setUp() throws Exception {
        EatAndShareTestSupport.reset();
    }

    /**
     * row() finds a row by visible text, so the name must be unique in the list; the status is
     * read as shown, e.g. "Waiting".
     */
    private static String status(RecyclerView requests, String name) {
        return ((TextView) row(requests, name).findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void participantsOfMenu_acceptOneRejectOther() throws Exception {
        int hostId = userId(HOST_EMAIL, HOST_PASSWORD);
        String items = "Kuru fasulye, pilav " + System.nanoTime();
        MenuItem menu = addMenu(hostId, items, "first.jpg");
        // Logging both accounts in only yields their ids; both then request the same new menu.
        int mehmet = userId(USER_EMAIL, USER_PASSWORD), zeynep = userId("zeynep@example.com", "zeynep-pass-3");
        api().UserAddRequest(mehmet, menu.getId()).execute();
        api().UserAddRequest(zeynep, menu.getId()).execute();

        HostBaseActivity home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD).get();
        row(list(home, null), items).findViewById(R.id.iv_participants).performClick();
        // Tapping the participants icon puts the inbox fragment on top of the home.
        assertTrue(top(home) instanceof HostInboxFragment);
        RecyclerView requests = list(home, null);
        // The menu is new, so only the two requests made above appear.
        assertEquals(2, requests.getAdapter().getItemCount());
        View row = row(requests, "Mehmet Kaya");
        // The phone column shows the verified text, not the number.
        assertEquals(home.getString(R.string.verified), ((TextView) row.findViewById(R.id.tv_phone)).getText().toString());
        // A fresh request starts as Waiting.
        assertEquals("Waiting", status(requests, "Mehmet Kaya"));
        TestSupport.savePng(home, "eas-host-participants");

        // alertAfter clicks the icon and returns the alert it raised; OK dismisses the success
        // message.
        alertAfter(row.findViewById(R.id.iv_accept), R.string.user_status_update_successfull).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Passing the old adapter makes list() wait for the reloaded list, so the status read next
        // is the updated one and not a stale row.
        requests = list(home, requests.getAdapter());
        assertEquals("Accepted", status(requests, "Mehmet Kaya"));
        // The delete icon rejects the request rather than removing it: the row stays and shows
        // Rejected.
        alertAfter(row(requests, "Zeynep Çelik").findViewById(R.id.iv_delete), R.string.user_status_update_successfull).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        requests = list(home, requests.getAdapter());
        assertEquals("Rejected", status(requests, "Zeynep Çelik"));

        List<ParticipantItem> stored = api().HostGetParticipants(menu.getId()).execute().body().getParticipantItems();
        // The test expects the server to return participants in request order, so index 0 is the
        // first requester.
        assertEquals(mehmet, stored.get(0).getUserItem().getId());
        assertEquals(Status.ACCEPTED, stored.get(0).getStatus());
        assertEquals(Status.REJECTED, stored.get(1).getStatus());
        // The approved count is a string, and one of two requests was accepted, giving "1".
        assertEquals("1", myMenu(hostId, items).getApprovedCount());
    }

    @Test
    public void homeRecreatedWhileParticipantsLoad_newScreenListsThem() throws Exception {
        MenuItem menu = addMenu(userId(HOST_EMAIL, HOST_PASSWORD), "Mantı " + System.nanoTime(), "first.jpg");
        api().UserAddRequest(userId(USER_EMAIL, USER_PASSWORD), menu.getId()).execute();
        ActivityController<HostBaseActivity> home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD);
        HostBaseActivity first = home.get();
        // The inbox tab lists participants of the menu set as selected on the application, so it
        // is set before the tab click instead of tapping a menu row.
        EatAndShareApplication.getInstance().setSelectedMenuItem(menu);
        first.findViewById(R.id.host_bottom_tab_inbox).performClick();
        // Waiting for the first load makes sure the inbox fragment and its progressDialog exist
        // before the reload is held open.
        list(first, null);
        HostInboxFragment inbox = (HostInboxFragment) top(first);
        // While this block holds the Store's monitor the reload started by resume stays
        // unanswered, so the reload's answer arrives only after the activity has been recreated.
        synchronized (Store.get()) { // the stand-in answers nothing meanwhile
            home.pause().resume(); // the participants load again
            home.recreate(); // e.g. the phone turned
            // the system removes the windows the old screen left, its loading dialog too (Robolectric does not)
            first.getWindowManager().removeViewImmediate(inbox.progressDialog.getWindow().getDecorView());
        }
        // Once the lock is released the held answer arrives; the new activity must still show the
        // one request, so the load's answer has to reach the new screen and not only the destroyed
        // one.
        assertEquals(1, list(home.get(), null).getAdapter().getItemCount());
    }
}
