/*
 * Robolectric tests of the new-call contact picker. The contact rows' buttons place calls that a
 * CallParty peer records, the search filters the contacts and the letter index, and the video
 * button hides when video calls are turned off. Each test logs in AYSE, builds NewCallActivity,
 * and waits for the contact rows to load before acting on them.
 */
package com.quaberix.msgframework.ui.main.call;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.ui.call.CallParty;
import com.quaberix.msgframework.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewCallActivityTest {

    /** The new call screen lists the contacts; a contact's audio and video buttons call that contact. */
    @Test
    public void contactButtons_placeAudioAndVideoCalls() throws Exception {
        CallParty.login(AYSE);
        // Closing the peer when the block ends releases it even when an assertion fails.
        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya")) {
            NewCallActivity picker = Robolectric.buildActivity(NewCallActivity.class).setup().get();
            RecyclerView contacts = picker.findViewById(R.id.rv_contact);
            TestSupport.waitFor(() -> TestSupport.row(contacts, "Mehmet Kaya") != null);
            TestSupport.savePng(picker, "new-call");

            // The audio button places an audio call (assertCalled(false)) and the video button a
            // video call (assertCalled(true)).
            TestSupport.row(contacts, "Mehmet Kaya").findViewById(R.id.ivAudio).performClick();
            mehmet.assertCalled(false);
            TestSupport.row(contacts, "Mehmet Kaya").findViewById(R.id.ivVideo).performClick();
            mehmet.assertCalled(true);
        }
    }

    /** Typing filters the contacts at once and the letter index is rebuilt from the ones left. */
    @Test
    public void searchAndLetterIndex() throws Exception {
        CallParty.login(AYSE);
        NewCallActivity picker = Robolectric.buildActivity(NewCallActivity.class).setup().get();
        RecyclerView contacts = picker.findViewById(R.id.rv_contact), letters = picker.findViewById(R.id.rv_contact_index);
        // Both lists fill in asynchronously; two or more index letters show the full set has
        // loaded before it is filtered.
        TestSupport.waitFor(() -> TestSupport.row(contacts, "Mehmet Kaya") != null && letters.getAdapter().getItemCount() >= 2);

        ((EditText) picker.findViewById(R.id.et_search)).setText("zEy");
        // A single idle is enough here, with no 300 ms wait as on the calls tab: this search
        // filters as soon as the text changes.
        shadowOf(Looper.getMainLooper()).idle();
        for (Contact contact : ((NewCallAdapter) contacts.getAdapter()).filteredContacts)
            assertTrue(contact.VisibleName, contact.VisibleName.toLowerCase().contains("zey"));
        assertNotNull(TestSupport.row(contacts, "Zeynep Çelik"));
        // Only the matching contacts remain, so the index is rebuilt from them and holds a single
        // letter.
        assertEquals(1, letters.getAdapter().getItemCount());
    }

    /** With audio calls only, a contact offers the audio button and no video button. */
    @Test
    public void audioCallsOnly_showOnlyTheAudioButton() throws Exception {
        CallParty.login(AYSE);
        // Set before the screen is built, so the rows are drawn without the video button.
        Config.videoCallEnabled = false;
        NewCallActivity picker = Robolectric.buildActivity(NewCallActivity.class).setup().get();
        RecyclerView contacts = picker.findViewById(R.id.rv_contact);
        TestSupport.waitFor(() -> TestSupport.row(contacts, "Mehmet Kaya") != null);
        assertEquals(View.VISIBLE, TestSupport.row(contacts, "Mehmet Kaya").findViewById(R.id.ivAudio).getVisibility());
        assertEquals(View.GONE, TestSupport.row(contacts, "Mehmet Kaya").findViewById(R.id.ivVideo).getVisibility());
    }
}
