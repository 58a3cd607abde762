/*
 * Robolectric tests of saving the profile screen: the text fields, a photo picked through a faked
 * gallery result, the upload of that photo, and the update message a second logged-in user
 * receives. pickFromGallery drives the image view's chooser dialog and answers the document-picker
 * intent with a temporary file; it is public and static so other screens' tests can reuse it. Each
 * test saves the shared Store user's StatusText and PhotoURL and puts them back in finally, so
 * later tests see the original values.
 */
package com.quaberix.msgframework.ui.main;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.task;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.utils.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** A picture the gallery hands back for the image view clicked on screen (its dialog's "Galeriden Seç"). */
    public static byte[] pickFromGallery(Activity screen, int imageView) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Unique bytes let the test tell this photo apart from any earlier upload when it compares
        // stored files.
        byte[] photo = ("photo " + System.nanoTime()).getBytes();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        Files.write(file.toPath(), photo);
        screen.findViewById(imageView).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the click's work run, so the picker intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Answers the picker as the gallery would, with RESULT_OK and the file's URI as the data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return photo;
    }

    /** The settings tab's profile saves name and status text with an uploaded photo; the others hear of it. */
    @Test
    public void saveProfile_withPhoto_updatesServerAndContacts() throws Exception {
        Store.User ayse = Store.get().user(AYSE);
        String oldStatus = ayse.StatusText, oldPhoto = ayse.PhotoURL;
        // The peer is a second logged-in user, MEHMET, who receives the profile update;
        // try-with-resources closes it even when an assertion fails.
        try (Peer mehmet = new Peer(MEHMET)) {
            MainActivity main = MainActivityTest.openMain();
            MainActivityTest.tab(main, R.id.navigation_profile);
            main.findViewById(R.id.tv_profile).performClick();
            // The intent the settings row started is passed in, so the profile screen opens with
            // the extras the main screen gave it.
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals("Ayşe Demir", ((TextView) profile.findViewById(R.id.et_visible_name)).getText().toString());
            assertEquals("Telefon:  +905550000001", ((TextView) profile.findViewById(R.id.tv_phone)).getText().toString());

            byte[] photo = pickFromGallery(profile, R.id.iv_profile_image);
            String status = "Bugün mantı var " + System.nanoTime();
            ((TextView) profile.findViewById(R.id.et_status_text)).setText(status);
            profile.findViewById(R.id.btn_save).performClick();

            // Matching the unique status text as well as the task skips update_profile messages
            // left over from earlier tests.
            JsonObject data = mehmet.await(p -> task("info", "update_profile").test(p)
                    && status.equals(Peer.str(p.getAsJsonObject("Data"), "StatusText"))).getAsJsonObject("Data");
            assertEquals(AYSE, data.get("UserID").getAsString());
            assertEquals("Ayşe Demir", data.get("VisibleName").getAsString());
            String url = data.get("PhotoURL").getAsString();
            // The stored file name is the URL's last path segment: for ".../abc.jpg",
            // lastIndexOf('/') + 1 points just past the last slash and gives "abc.jpg".
            assertArrayEquals(photo, Files.readAllBytes(Store.get().file(url.substring(url.lastIndexOf('/') + 1)).toPath()));
            // The local user record is updated on its own timeline, so this waits rather than
            // asserting at once.
            TestSupport.waitFor(() -> status.equals(ayse.StatusText));
        } finally {
            ayse.StatusText = oldStatus;
            ayse.PhotoURL = oldPhoto;
        }
    }

    /** The photo's upload fails (no connection): name and status are saved all the same, a notice shows, the next save uploads the photo. */
    @Test
    public void saveProfile_uploadFails_savesTextAndKeepsPhoto() throws Exception {
        Store.User ayse = Store.get().user(AYSE);
        // SERVICE_ADDRESS is a static field shared by every test, so its old value is kept and put
        // back in finally even if an assertion fails.
        String oldStatus = ayse.StatusText, oldPhoto = ayse.PhotoURL, address = Consts.SERVICE_ADDRESS;
        try {
            MessagingTestSupport.login(AYSE);
            // Built directly, without the main screen, since only the save behaviour is under
            // test.
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            byte[] photo = pickFromGallery(profile, R.id.iv_profile_image);
            String status = "Yoldayım " + System.nanoTime();
            ((TextView) profile.findViewById(R.id.et_status_text)).setText(status);
            Consts.SERVICE_ADDRESS = "http://127.0.0.1:1/api/"; // nothing answers there
            profile.findViewById(R.id.btn_save).performClick();
            TestSupport.waitFor(() -> "Fotoğraf yüklenemedi.".equals(ShadowToast.getTextOfLatestToast()));
            // The text is saved even though the photo upload failed.
            TestSupport.waitFor(() -> status.equals(ayse.StatusText));

            Consts.SERVICE_ADDRESS = address;
            // The second save runs against the real address again. It must upload the photo the
            // failed save kept, so PhotoURL changes and the stored bytes match.
            profile.findViewById(R.id.btn_save).performClick();
            TestSupport.waitFor(() -> ayse.PhotoURL != null && !ayse.PhotoURL.equals(oldPhoto));
            String url = ayse.PhotoURL;
            assertArrayEquals(photo, Files.readAllBytes(Store.get().file(url.substring(url.lastIndexOf('/') + 1)).toPath()));
        } finally {
            Consts.SERVICE_ADDRESS = address;
            ayse.StatusText = oldStatus;
            ayse.PhotoURL = oldPhoto;
        }
    }

    /** A photo picked, the app left for a while and come back to: the save uploads the photo. */
    @Test
    public void saveProfile_afterLeavingAndComingBack_uploadsPickedPhoto() throws Exception {
        Store.User ayse = Store.get().user(AYSE);
        String oldPhoto = ayse.PhotoURL;
        try {
            MessagingTestSupport.login(AYSE);
            // The controller is kept so the same activity instance can be driven through its
            // lifecycle.
            ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
            byte[] photo = pickFromGallery(screen.get(), R.id.iv_profile_image);
            // Pause, stop, restart, start and resume copy leaving the app and coming back without
            // recreating the activity; the picked photo must survive this for the save to upload
            // it.
            screen.pause().stop().restart().start().resume();
            screen.get().findViewById(R.id.btn_save).performClick();
            TestSupport.waitFor(() -> ayse.PhotoURL != null && !ayse.PhotoURL.equals(oldPhoto));
            String url = ayse.PhotoURL;
            assertArrayEquals(photo, Files.readAllBytes(Store.get().file(url.substring(url.lastIndexOf('/') + 1)).toPath()));
        } finally {
            ayse.PhotoURL = oldPhoto;
        }
    }
}
