/*
 * Robolectric tests of the calls tab and its search. Each test logs in AYSE, inserts calls
 * straight into the database through UserInfo.database, then opens the main screen on the calls
 * tab with openCallsTab. That helper stores the activity in the main field, which the first test
 * later uses for the screenshot and to read the started intent. Rows are read by position or found
 * through TestSupport.row, and clicks on them go to a CallParty peer that records which kind of
 * call it received.
 */
package com.quaberix.msgframework.ui.main.call;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.ZEYNEP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Call;
import com.quaberix.msgframework.ui.call.CallParty;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CallFragmentTest {

    /**
     * From the calls tab: it lists the calls newest first (a missed incoming one in red); a row calls
     * back with its own type, its icons by audio or video; "new call" opens the contact picker.
     */
    @Test
    public void callsTab_listsTheCallsAndCallsBack() throws Exception {
        CallParty.login(AYSE);
        long later = System.currentTimeMillis() + 60_000; // newer than the calls of earlier tests
        // Going by the assertions below, the first call is an incoming video call from MEHMET that
        // has no end time, so it counts as missed. The second is AYSE's outgoing audio call to
        // ZEYNEP, which has an end time.
        UserInfo.database.callModel().insertCall(new Call(UUID.randomUUID().toString(), MEHMET, AYSE, "video", "", new Date(later), null));
        // It starts one second before the first call, so it sorts just below it, and it ends 65
        // 000 ms after it starts.
        UserInfo.database.callModel().insertCall(new Call(UUID.randomUUID().toString(), AYSE, ZEYNEP, "audio", "", new Date(later - 1000), new Date(later + 64_000)));
        RecyclerView calls = openCallsTab();
        TestSupport.waitFor(() -> calls.getChildCount() >= 2);
        // The list is newest first, so index 0 is the missed call stamped at "later" and index 1
        // is the one at later − 1000.
        View missed = calls.getChildAt(0), answered = calls.getChildAt(1);
        assertEquals("Mehmet Kaya", text(missed, R.id.tvVisibleName));
        assertEquals(Color.parseColor("#f94040"), ((TextView) missed.findViewById(R.id.tvVisibleName)).getCurrentTextColor());
        assertEquals("Gelen Cevapsız Arama", text(missed, R.id.tvCallInfo));
        assertEquals("Zeynep Çelik", text(answered, R.id.tvVisibleName));
        assertEquals(Color.BLACK, ((TextView) answered.findViewById(R.id.tvVisibleName)).getCurrentTextColor());
        // The duration runs from later − 1000 to later + 64 000, which is 65 000 ms = 1 min 5 s,
        // shown as "(01:05)".
        assertEquals("Giden Sesli Arama (01:05)", text(answered, R.id.tvCallInfo));
        TestSupport.savePng(main, "calls-tab");

        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya")) {
            // Tapping the row calls back with the row's own type. The missed call was video, so
            // the peer sees a video call (assertCalled(true)).
            missed.performClick();
            mehmet.assertCalled(true);
            // The row is looked up again before each click rather than reusing a held view.
            TestSupport.row(calls, "Mehmet Kaya").findViewById(R.id.ivAudio).performClick();
            mehmet.assertCalled(false);
            TestSupport.row(calls, "Mehmet Kaya").findViewById(R.id.ivVideo).performClick();
            mehmet.assertCalled(true);
        }
        // The search field and the new-call button sit in the list's parent view, the tab's
        // layout.
        View tab = (View) calls.getParent();
        tab.findViewById(R.id.tv_new_group).performClick();
        assertEquals(NewCallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The search filters the list by the other side's name once typing pauses for 300 ms. */
    @Test
    public void search_filtersByNameAfterAPause() throws Exception {
        CallParty.login(AYSE);
        long later = System.currentTimeMillis() + 60_000;
        UserInfo.database.callModel().insertCall(new Call(UUID.randomUUID().toString(), MEHMET, AYSE, "video", "", new Date(later), null));
        UserInfo.database.callModel().insertCall(new Call(UUID.randomUUID().toString(), AYSE, ZEYNEP, "audio", "", new Date(later - 1000), null));
        RecyclerView calls = openCallsTab();
        TestSupport.waitFor(() -> calls.getChildCount() >= 2);
        int all = calls.getAdapter().getItemCount();

        ((EditText) ((View) calls.getParent()).findViewById(R.id.et_search)).setText("zEy");
        // After 299 ms the list is unchanged, and one more millisecond reaches the 300 ms pause
        // that applies the filter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals(all, calls.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // A call is kept when ZEYNEP is either side of it, whichever way it went.
        for (Call call : ((CallAdapter) calls.getAdapter()).getCalls()) assertTrue(ZEYNEP.equals(call.To) || ZEYNEP.equals(call.From));
        assertNotNull(TestSupport.row(calls, "Zeynep Çelik"));
    }

    /** With audio calls only, a call row offers the audio button and no video button. */
    @Test
    public void audioCallsOnly_showOnlyTheAudioButton() throws Exception {
        CallParty.login(AYSE);
        // Config.videoCallEnabled is a static switch read when the rows are drawn, so it is set
        // before the tab opens.
        Config.videoCallEnabled = false;
        UserInfo.database.callModel().insertCall(new Call(UUID.randomUUID().toString(), AYSE, MEHMET, "audio", "", new Date(), null));
        RecyclerView calls = openCallsTab();
        TestSupport.waitFor(() -> TestSupport.row(calls, "Mehmet Kaya") != null);
        assertEquals(View.VISIBLE, TestSupport.row(calls, "Mehmet Kaya").findViewById(R.id.ivAudio).getVisibility());
        assertEquals(View.GONE, TestSupport.row(calls, "Mehmet Kaya").findViewById(R.id.ivVideo).getVisibility());
    }

    /**
     * Set by openCallsTab and read afterwards by savePng and shadowOf(main).
     */
    private MainActivity main;

    /** The main screen with its calls tab selected; returns the tab's list. */
    private RecyclerView openCallsTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_calls);
        // Idling the main looper runs the queued tab switch, so fragment "2", the calls tab, has
        // its view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.rv_conversation);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
