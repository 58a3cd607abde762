/*
 * Robolectric tests of the main screen: switching the bottom-navigation tabs, and the update
 * prompt driven by the release record in Store.get().appVersion. openMain logs AYSE in and builds
 * the activity, and the other tests in this package reuse it. tab selects a navigation item and
 * flushes fragment transactions, so shown can check the tab fragments by their tags "1", "2" and
 * "3" straight after. The @After step clears the release and forgets the file-provider roots, so
 * the next test opens the main screen with no pending update.
 */
package com.quaberix.msgframework.ui.main;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Ayşe logged in, then her main screen. */
    public static MainActivity openMain() throws Exception {
        // Login comes before the activity is built, so the screen starts with AYSE's session
        // already in place.
        MessagingTestSupport.login(AYSE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        return main;
    }

    public static void tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Selecting an item only queues the fragment show and hide, and executePendingTransactions
        // applies them now; without it, shown could still see the previous tab.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    static boolean shown(MainActivity main, String tag) {
        // Tags "1", "2" and "3" are the conversations, calls and settings fragments. The first
        // test asks about "2" and "3" before their tabs are chosen, so it relies on all three
        // being present from the start; findFragmentByTag gives null for an absent tag.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f.isAdded() && !f.isHidden();
    }

    /**
     * Runs after every test, even one that sets no release, so a leftover appVersion cannot bring
     * up the update dialog in a later test.
     */
    @After
    public void noRelease() throws Exception {
        Store.get().appVersion = null;
        TestSupport.forgetFileProviderRoots();
    }

    /** The tabs show conversations, calls and settings in turn. */
    @Test
    public void tabs_switchBetweenConversationsCallsAndSettings() throws Exception {
        MainActivity main = openMain();
        assertTrue(shown(main, "1"));
        // Either hidden fragment counting as shown fails this, so exactly one tab is visible.
        assertFalse(shown(main, "2") || shown(main, "3"));
        tab(main, R.id.navigation_calls);
        assertTrue(shown(main, "2"));
        assertFalse(shown(main, "1") || shown(main, "3"));
        tab(main, R.id.navigation_profile);
        assertTrue(shown(main, "3"));
        assertFalse(shown(main, "1") || shown(main, "2"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_profile).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_star_messages).getVisibility());
        tab(main, R.id.navigation_conversations);
        assertTrue(shown(main, "1"));
        // Moving between tabs swaps fragments inside this activity and starts no other screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The server offers a newer forced release; "İNDİR" downloads the APK and asks to install it. */
    @Test
    public void newerForcedVersion_promptDownloadsApkAndStartsInstall() throws Exception {
        // The nanoTime suffix makes the bytes unique, so the comparison at the end proves this
        // download and not an earlier test's file.
        byte[] apk = ("PK apk " + System.nanoTime()).getBytes();
        String name = Store.get().saveFile(new ByteArrayInputStream(apk), "app.apk");
        JsonObject release = new JsonObject();
        // 2.0 is above the installed release; the last test shows that 1.0 counts as the same
        // version and brings no prompt.
        release.addProperty("Version", 2.0);
        release.addProperty("Link", Store.fileURL(name));
        release.addProperty("Description", "Yeni özellikler");
        release.addProperty("isForced", true);
        Store.get().appVersion = release;
        TestSupport.forgetFileProviderRoots();
        // Both storage permissions are granted beforehand, so the download to external storage
        // goes ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity main = openMain();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yeni özellikler", shadowOf(prompt).getMessage().toString());
        // A forced release gives a dialog that cannot be cancelled, so the user cannot skip the
        // update.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] install = new Intent[1];
        // The download runs in the background, so this polls until the install intent starts; the
        // one-slot array lets the lambda hand that intent out.
        TestSupport.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        // The URI is the provider's "external" root followed by the saved name, so the APK sits in
        // external storage under the name saveFile returned.
        assertEquals("content://com.mellatix.provider/external/" + name, install[0].getData().toString());
        // The read-grant flag lets the installer open the content URI.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()));
    }

    /** The same release number as the app's asks nothing. */
    @Test
    public void sameVersion_noPrompt() throws Exception {
        JsonObject release = new JsonObject();
        release.addProperty("Version", 1.0);
        // Nothing listens on port 1, so any download would fail. isForced is true to show that
        // even a forced release is skipped when the version is the same.
        release.addProperty("Link", "http://127.0.0.1:1/app.apk");
        release.addProperty("isForced", true);
        Store.get().appVersion = release;
        // Clears any dialog from an earlier test, so the null check sees only what this openMain
        // shows.
        ShadowAlertDialog.reset();
        openMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
