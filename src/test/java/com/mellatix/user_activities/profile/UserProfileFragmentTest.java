package com.mellatix.user_activities.profile;

import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.storedUser;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static com.mellatix.user_activities.UserSideSupport.GREEN;
import static com.mellatix.user_activities.UserSideSupport.PASSWORD;
import static com.mellatix.user_activities.UserSideSupport.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.login.LoginActivity;
import com.mellatix.models.UserItem;
import com.mellatix.user_activities.UserSideSupport;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.mellatix.utils.SharedPreferencesUtil;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    /** The system image picker's side: the type of a picked content:// image (its bytes: registered below). */
    public static class PickedImage extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        UserSideSupport.reset();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void ownProfile_editFieldsAndPhoto_savesThroughUserUpdate() throws Exception {
        UserItem me = UserSideSupport.newUser(1, "Deniz Guest", "-");
        UserBaseActivity home = UserSideSupport.openHome(me.getEmail(), PASSWORD);
        home.findViewById(R.id.user_bottom_tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(me.getEmail(), ((EditText) home.findViewById(R.id.etEmail)).getText().toString());

        type(home, R.id.etNameSurname, "Ann");
        home.findViewById(R.id.btnSave).performClick();
        waitForAlert(R.string.user_name_surname_warning).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(home, R.id.etNameSurname, "Deniz Yıldız");
        type(home, R.id.etPhoneNumber, "call me");
        home.findViewById(R.id.btnSave).performClick();
        waitForAlert(R.string.user_phone_number_warning).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(home, R.id.etPhoneNumber, "+905557778899");
        type(home, R.id.etAbout, "");

        // the photo: the image picker opens and answers with a content Uri
        shadowOf(EatAndShareApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.profile_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(1000, picker.requestCode);
        byte[] png = UserSideSupport.png(GREEN);
        Uri picked = Uri.parse("content://com.mellatix.test.picked/photo/1");
        Robolectric.setupContentProvider(PickedImage.class, picked.getAuthority());
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        home.findViewById(R.id.btnSave).performClick();
        waitForAlert(R.string.user_updated_succesfully);
        UserItem saved = api().Login(me.getEmail(), PASSWORD).execute().body().user;
        assertEquals("Deniz Yıldız", saved.getNameSurname());
        assertEquals("+905557778899", saved.getPhoneNumber());
        assertEquals("-", saved.about);
        assertTrue(saved.getImgUrl().endsWith(".png"));
        assertEquals(saved.getImgUrl(), storedUser().getImgUrl());
        assertEquals("Deniz Yıldız", storedUser().getNameSurname());
        // the uploaded photo is served
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(
                com.mellatix.application.Consts.IMAGE_BASE_URL + saved.getImgUrl()).openConnection()).getResponseCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownProfile_switchToHostMode_thenLogOut() throws Exception {
        UserBaseActivity home = UserSideSupport.openHome(USER_EMAIL, USER_PASSWORD);
        home.findViewById(R.id.user_bottom_tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.savePng(home, "eas-user-profile");
        home.findViewById(R.id.llChangeMode).performClick();
        assertEquals(HostBaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(SharedPreferencesUtil.getInstance(home).isHostMode());

        SharedPreferencesUtil.getInstance(home).setHostMode(false);
        UserBaseActivity again = Robolectric.buildActivity(UserBaseActivity.class).setup().get();
        again.findViewById(R.id.ivLogOut).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertNull(storedUser());
        TestSupport.waitFor(() -> !SpexMesajSocketClient.getInstance().isConnected());
        assertFalse(SharedPreferencesUtil.getInstance(home).isHostMode());
    }
}
