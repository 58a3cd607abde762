/*
 * Checks the host's Profile tab: the shown rating and comments, editing fields and the photo,
 * validation that sends no request, and switching to user mode. profileTab opens the home, selects
 * the tab and waits for the comments list, so each test starts with the profile's data loaded.
 * Edits are written into the top fragment's fields and submitted with btnSave. Results are checked
 * through the stored user, a fresh server login and the alerts raised.
 */
package com.mellatix.host_activities.profile;

import static com.mellatix.EatAndShareTestSupport.HOST_EMAIL;
import static com.mellatix.EatAndShareTestSupport.HOST_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.PASSWORD;
import static com.mellatix.EatAndShareTestSupport.newUser;
import static com.mellatix.EatAndShareTestSupport.storedUser;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static com.mellatix.EatAndShareTestSupport.api;
import static com.mellatix.host_activities.HostTestSupport.list;
import static com.mellatix.host_activities.HostTestSupport.loadings;
import static com.mellatix.host_activities.HostTestSupport.top;
import static com.quaberix.baselibrary.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.HostTestSupport;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.models.UserItem;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.mellatix.utils.SharedPreferencesUtil;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HostProfileFragmentTest {

    @Before
    public void setUp() throws Exception {
        EatAndShareTestSupport.reset();
    }

    /** The host's home on the Profile tab, its rating and comments loaded. */
    private static HostBaseActivity profileTab(String email, String password) throws Exception {
        // home() logs in and returns the activity controller; get() gives the built home.
        HostBaseActivity home = HostTestSupport.home(email, password).get();
        home.findViewById(R.id.host_bottom_tab_profile).performClick();
        assertTrue(top(home) instanceof HostProfileFragment);
        // Waiting for the comments list makes sure the rating and fields are filled before any
        // test reads them.
        list(home, R.id.rv_comments, null);
        return home;
    }

    /**
     * Sets the text directly in the top fragment's view, with no key events, so only what btnSave
     * reads is changed.
     */
    private static void type(HostBaseActivity home, int id, String text) {
        ((EditText) top(home).getView().findViewById(id)).setText(text);
    }

    private static void save(HostBaseActivity home) {
        // The button is looked up in the top fragment so the click reaches the profile's own save
        // button.
        top(home).getView().findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void ownProfile_showsUserRatingAndComments() throws Exception {
        HostBaseActivity home = profileTab(HOST_EMAIL, HOST_PASSWORD);
        int hostId = storedUser().getId();
        // The vote comes from the API as text; the screen shows it with one decimal in
        // parentheses, e.g. 3.67 becomes "(3.7)".
        float vote = Float.parseFloat(api().GetHostVoteService(hostId).execute().body());
        assertEquals(String.format("(%.01f)", vote), ((TextView) home.findViewById(R.id.tv_rating)).getText().toString());
        // The rating bar only has to be within 0.1 of the vote.
        assertEquals(vote, ((RatingBar) home.findViewById(R.id.bar_rating)).getRating(), 0.1);
        assertEquals("Ayşe Demir", ((EditText) home.findViewById(R.id.etNameSurname)).getText().toString());
        assertEquals(HOST_EMAIL, ((EditText) home.findViewById(R.id.etEmail)).getText().toString());
        // The count comes from the server, so the test needs no fixed number of comments.
        int comments = api().GetComments(hostId).execute().body().getCommentItems().size();
        assertEquals(comments, list(home, R.id.rv_comments, null).getAdapter().getItemCount());
        // One known comment text must be among the rows.
        assertNotNull(row(list(home, R.id.rv_comments, null), "The best artichokes I ever had!"));
        TestSupport.savePng(home, "eas-host-profile");
    }

    @Test
    public void editProfileAndPhoto_uploadsThenUpdates_storedUserUpdated() throws Exception {
        // A fresh host is edited, so the shared host account other tests read keeps its values.
        String email = newUser(2, "Elif Yıldız", "-").getEmail();
        // Granting the permission first lets the image click go straight to the picker instead of
        // asking for access.
        shadowOf(EatAndShareApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HostBaseActivity home = profileTab(email, PASSWORD);
        home.findViewById(R.id.profile_image).performClick();
        // The click must start an ACTION_GET_CONTENT picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Returning RESULT_OK with a picked photo stands for the user choosing an image.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, EatAndShareTestSupport.pickedPhoto("elif", Color.rgb(0x30, 0x60, 0xC0)));
        type(home, R.id.etNameSurname, "Elif Yıldız Kaya");
        type(home, R.id.etAddress, "Caferağa Mah. 5, Kadıköy");
        type(home, R.id.etPhoneNumber, "+905551112299");
        type(home, R.id.etAbout, "Aegean cooking");
        save(home);
        // The success alert marks the end of the upload followed by the update.
        waitForAlert(R.string.user_updated_succesfully);

        UserItem stored = storedUser();
        assertEquals("Elif Yıldız Kaya", stored.getNameSurname());
        assertEquals("Caferağa Mah. 5, Kadıköy", stored.getAddress());
        assertEquals("+905551112299", stored.getPhoneNumber());
        assertEquals("Aegean cooking", stored.about);
        // The image URL differs from the "-" the user was created with, so the uploaded photo was
        // applied.
        assertNotEquals("-", stored.getImgUrl());
        // A new login reads the server's copy, which must match the stored one, image URL
        // included.
        UserItem server = api().Login(email, PASSWORD).execute().body().user;
        assertEquals("Elif Yıldız Kaya", server.getNameSurname());
        assertEquals(stored.getImgUrl(), server.getImgUrl());
    }

    @Test
    public void editProfile_shortNameOrAddressOrBadPhoneWarns_noRequest() throws Exception {
        HostBaseActivity home = profileTab(HOST_EMAIL, HOST_PASSWORD);
        // Each invalid save below must warn without showing a loading dialog, so the count must
        // stay the same.
        int loadings = loadings();
        // A three-letter name is too short and is refused.
        type(home, R.id.etNameSurname, "Ayş");
        save(home);
        waitForAlert(R.string.user_name_surname_warning);
        type(home, R.id.etNameSurname, "Ayşe Demir");
        // "Moda 12" is too short an address; the longer one below passes.
        type(home, R.id.etAddress, "Moda 12");
        save(home);
        waitForAlert(R.string.user_address_warning);
        type(home, R.id.etAddress, "Moda Cad. 12, Kadıköy");
        // Text that is not a phone number fails the phone check.
        type(home, R.id.etPhoneNumber, "call me");
        save(home);
        waitForAlert(R.string.user_phone_number_warning);
        assertEquals(loadings, loadings());
        // The shared host's stored phone number is unchanged, so nothing was saved.
        assertEquals("+905550000001", storedUser().getPhoneNumber());
    }

    @Test
    public void switchToUserMode_storesModeAndOpensUserHome() throws Exception {
        HostBaseActivity home = profileTab(HOST_EMAIL, HOST_PASSWORD);
        // The change-mode row clears the stored host mode, starts the user home and closes this
        // one.
        home.findViewById(R.id.llChangeMode).performClick();
        assertFalse(SharedPreferencesUtil.getInstance(home).isHostMode());
        assertEquals(UserBaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The user stays logged in; only the mode changed.
        assertEquals(HOST_EMAIL, storedUser().getEmail());
    }
}
