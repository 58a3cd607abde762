package com.mellatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.mellatix.application.EatAndShareApplication;
import com.mellatix.login.LoginActivity;
import com.mellatix.models.UserItem;
import com.mellatix.utils.SharedPreferencesUtil;
import com.mellatix.web_service.api.ApiInterface;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * EatAndShare test fixture: the stand-in server, a clean app state per test, and a login through the
 * app's own launcher (LoginActivity), so a test can start HostBaseActivity/UserBaseActivity logged in.
 * Seed users (stubs/seed.json): HOST ayse@example.com (a host with two menus), USER mehmet@example.com.
 * The stand-in keeps its state for the whole JVM: make new users with newUser (or e-mails with unique()).
 */
public final class EatAndShareTestSupport {
    public static final String HOST_EMAIL = "ayse@example.com", HOST_PASSWORD = "ayse-pass-1";
    public static final String USER_EMAIL = "mehmet@example.com", USER_PASSWORD = "mehmet-pass-2";
    /** The password of the users newUser registers. */
    public static final String PASSWORD = "pass-123456";
    private static int counter;

    /** Call in @Before: starts the stand-in; no stored user, no messaging session (MessagingTestSupport.reset), user mode. */
    public static void reset() throws Exception {
        MessagingTestSupport.reset();
        // the singleton keeps the preferences of the previous test's application
        Field f = SharedPreferencesUtil.class.getDeclaredField("sharedPreferencesUtil");
        f.setAccessible(true);
        f.set(null, null);
        EatAndShareApplication.getInstance().setSelectedMenuItem(null);
    }

    /**
     * Logs in through the launcher (types e-mail and password, taps "Log in") in the given mode and waits
     * until the user is stored and the messaging socket is logged in as that e-mail and synced. Returns the Intent of
     * the home the launcher opened (HostBaseActivity or UserBaseActivity): start it with open(intent).
     */
    public static Intent logIn(String email, String password, boolean hostMode) throws Exception {
        SharedPreferencesUtil.getInstance(EatAndShareApplication.getInstance()).setHostMode(hostMode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmailAddress, email);
        type(login, R.id.etPassword, password);
        click(login, R.string.login_button);
        TestSupport.waitFor(login::isFinishing);
        // the launcher's socket listener has sent the push token and the sync; once a later packet is answered, so are they
        TestSupport.waitFor(() -> SpexMesajSocketClient.getInstance().isConnected() && SpexMesajSocketClient.getInstance().socketConnectionListener == null);
        MessagingTestSupport.roundTrip();
        return shadowOf(login).getNextStartedActivity();
    }

    /** The stored user (null when logged out). */
    public static UserItem storedUser() {
        return EatAndShareApplication.getInstance().getApplicationUser(EatAndShareApplication.getInstance());
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Types text into the EditText of the id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view showing the text of the string resource (e.g. a button wired by android:onClick). */
    public static void click(Activity activity, int text) {
        View view = TestSupport.withText(activity.getWindow().getDecorView(), activity.getString(text));
        if (view == null) throw new AssertionError("no view shows " + activity.getString(text));
        view.performClick();
    }

    /** Waits until an alert showing the text of the string resource is the latest dialog; returns it. */
    public static AlertDialog waitForAlert(int text) throws Exception {
        String expected = EatAndShareApplication.getInstance().getString(text);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expected.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A fresh e-mail for registering. */
    public static String unique(String name) {
        return name + "-" + System.nanoTime() + "-" + (++counter) + "@example.com";
    }

    public static ApiInterface api() {
        return EatAndShareApplication.getInstance().getApiService();
    }

    /** Registers a new user (type 1) or host (type 2) with the photo (a stored name, or "-"); returns it as Login gives it. */
    public static UserItem newUser(int type, String name, String photo) throws Exception {
        String email = unique(type == 2 ? "host" : "user");
        assertEquals(1, (int) api().RegisterUser(email, PASSWORD, name, "+905551112233", type, photo, "-", "Bahariye Cad. 7, Kadıköy").execute().body());
        return api().Login(email, PASSWORD).execute().body().user;
    }

    /** An 80x60 image of one colour in the format ("png", "jpg"). */
    public static byte[] image(int color, String format) throws Exception {
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new java.awt.Color(color));
        graphics.fillRect(0, 0, 80, 60);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        return bytes.toByteArray();
    }

    /** Uploads a PNG of the colour through FileUpload; returns the stored name. */
    public static String upload(int color) throws Exception {
        RequestBody body = RequestBody.create(MediaType.parse("image/png"), image(color, "png"));
        return api().FileUpload(MultipartBody.Part.createFormData("photo", "png", body)).execute().body();
    }

    /**
     * A photo of one colour in the gallery, as the system image picker returns it: a result Intent with
     * the photo's content Uri of the media store (content://media/..., its file in _data, type image/jpeg).
     */
    public static Intent pickedPhoto(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name + ".jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image(color, "jpg"));
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return new Intent().setData(Uri.parse("content://media/external/images/media/" + file.getName()));
    }

    /** The media store's images, as far as a picker's caller reads them: the file path and the type. */
    public static class Gallery extends TestSupport.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{new File(Environment.getExternalStorageDirectory(), "Pictures/" + uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
