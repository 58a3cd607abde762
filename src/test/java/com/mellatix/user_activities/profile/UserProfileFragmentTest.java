/*
 * Tests the user's own profile tab. The first test creates a fresh user and opens the profile tab.
 * It checks that save is refused with a warning dialog for the name "Ann" and for the phone "call
 * me". It then feeds a photo through a faked image picker and saves. It logs in again to check the
 * server's name, phone, about text and image URL, checks the locally stored user, and checks that
 * the photo URL answers 200. The second test taps the mode switch and checks that the host screen
 * starts, home finishes and host mode is saved in preferences.
 */
package com.mellatix.user_activities.profile;

import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.storedUser;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static com.mellatix.user_activities.UserSideSupport.GREEN;
import static com.mellatix.EatAndShareTestSupport.PASSWORD;
import static com.mellatix.EatAndShareTestSupport.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.models.UserItem;
import com.mellatix.user_activities.UserSideSupport;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.mellatix.utils.SharedPreferencesUtil;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    /** The system image picker's side: the type of a picked content:// image (its bytes: registered below). */
    public static class PickedImage extends TestSupport.Provider {
        /**
         * Only the type comes from here; the image bytes come from the input stream supplier the
         * test registers, and the other provider methods return null or 0.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
    }

    @Before
    public void setUp() throws Exception {
        UserSideSupport.reset();
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void ownProfile_editFieldsAndPhoto_savesThroughUserUpdate() throws Exception {
        UserItem me = EatAndShareTestSupport.newUser(1, "Deniz Guest", "-");
        UserBaseActivity home = UserSideSupport.openHome(me.getEmail(), PASSWORD);
        home.findViewById(R.id.user_bottom_tab_profile).performClick();
        // Idling lets the profile fragment attach and fill its fields before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(me.getEmail(), ((EditText) home.findViewById(R.id.etEmail)).getText().toString());

        type(home, R.id.etNameSurname, "Ann");
        home.findViewById(R.id.btnSave).performClick();
        // Save must stop at the name warning; pressing its button dismisses it so the test can go
        // on.
        waitForAlert(R.string.user_name_surname_warning).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(home, R.id.etNameSurname, "Deniz Yıldız");
        type(home, R.id.etPhoneNumber, "call me");
        home.findViewById(R.id.btnSave).performClick();
        // With the name accepted, the next save stops at the phone warning instead.
        waitForAlert(R.string.user_phone_number_warning).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(home, R.id.etPhoneNumber, "+905557778899");
        type(home, R.id.etAbout, "");

        // the photo: the image picker opens and answers with a content Uri
        shadowOf(EatAndShareApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the read permission granted, tapping the photo starts an image picker for a result.
        home.findViewById(R.id.profile_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(1000, picker.requestCode);
        // PNG bytes of a solid green image, served as the picked photo.
        byte[] png = EatAndShareTestSupport.image(GREEN, "png");
        Uri picked = Uri.parse("content://com.mellatix.test.picked/photo/1");
        // Registers the provider under the Uri's authority, so the type query answers image/png.
        Robolectric.setupContentProvider(PickedImage.class, picked.getAuthority());
        // Opening the picked Uri then yields the PNG bytes.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        // Delivers the picker's answer as the system would, with the content Uri as data.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        home.findViewById(R.id.btnSave).performClick();
        // Saving is asynchronous; the success alert shows that the update finished.
        waitForAlert(R.string.user_updated_succesfully);
        // A fresh login returns the server's copy of the user, which is independent of the app's
        // stored copy.
        UserItem saved = api().Login(me.getEmail(), PASSWORD).execute().body().user;
        assertEquals("Deniz Yıldız", saved.getNameSurname());
        assertEquals("+905557778899", saved.getPhoneNumber());
        assertEquals("-", saved.about);
        assertTrue(saved.getImgUrl().endsWith(".png"));
        // The locally stored user must carry the same image URL the server assigned.
        assertEquals(saved.getImgUrl(), storedUser().getImgUrl());
        assertEquals("Deniz Yıldız", storedUser().getNameSurname());
        // the uploaded photo is served
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(
                com.mellatix.application.Consts.IMAGE_BASE_URL + saved.getImgUrl()).openConnection()).getResponseCode());
    }

    @Test
    public void ownProfile_switchToHostMode() throws Exception {
        UserBaseActivity home = UserSideSupport.openHome(USER_EMAIL, USER_PASSWORD);
        home.findViewById(R.id.user_bottom_tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saves the profile screen as screens/eas-user-profile.png.
        TestSupport.savePng(home, "eas-user-profile");
        home.findViewById(R.id.llChangeMode).performClick();
        assertEquals(HostBaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Home finishes, so the user and host screens are not both kept open.
        assertTrue(home.isFinishing());
        assertTrue(SharedPreferencesUtil.getInstance(home).isHostMode());
    }
}
