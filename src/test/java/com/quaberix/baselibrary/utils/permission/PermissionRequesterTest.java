/*
 * Tests PermissionRequester, which asks for runtime permissions by starting itself as an activity
 * from the application context. askThroughScreen checks that start and builds the activity from
 * the started intent. That activity has already issued its system request. The tests then call
 * onRequestPermissionsResult with the request code the activity used and read the listener's
 * outcomes from results. Pending listeners survive between requests, so every test first evicts
 * them. The request code is what routes each answer to the listener that asked.
 */
package com.quaberix.baselibrary.utils.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Outcomes in call order, so a test checks both the count and the sequence of grants and
     * rejections.
     */
    private final List<String> results = new ArrayList<>();
    private final RuntimePermissionResultListener listener = new RuntimePermissionResultListener() {
        @Override
        public void onPermissionGranted() {
            results.add("granted");
        }

        @Override
        public void onPermissionRejected() {
            results.add("rejected");
        }
    };

    /** Requests other tests' screens left unanswered would hear this test's answers. */
    @Before
    public void forgetPendingRequests() {
        PermissionRequester.evictAllPermissionResultListeners();
    }

    /** Starts the blank screen from the app context, which asks the system and reports the answer. */
    private PermissionRequester askThroughScreen(String[] permissions) {
        PermissionRequester.requestPermission(app, permissions, listener);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequester.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from an application context
        // rather than an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNotNull("registered in the manifest", app.getPackageManager().resolveActivity(started, 0));
        // setup() starts the screen with the exact started intent, and during that start it issues
        // the permission request read back below.
        PermissionRequester screen = Robolectric.buildActivity(PermissionRequester.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        return screen;
    }

    @Test
    public void requestPermission_grantedInTheSystemDialog_reportsGranted_thenGrantsAtOnce() {
        String[] permissions = {Manifest.permission.CAMERA};
        PermissionRequester screen = askThroughScreen(permissions);
        // The permission is granted in the shadow before the answer is delivered, so it counts as
        // held afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        int requestCode = shadowOf(screen).getLastRequestedPermission().requestCode;
        screen.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted"), results);
        // After reporting, the screen finishes itself.
        assertTrue(screen.isFinishing());

        // Empties the start queue, so the assertNull below sees only what the second request
        // started.
        shadowOf(app).clearNextStartedActivities();
        // CAMERA is now held, so this request reports granted at once and starts no screen.
        PermissionRequester.requestPermission(app, permissions, listener);
        assertEquals(List.of("granted", "granted"), results);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void requestPermission_deniedInTheSystemDialog_reportsRejected() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // CAMERA is already held, yet the request still lists both permissions, and the single
        // denial of RECORD_AUDIO yields one "rejected".
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionRequester screen = askThroughScreen(permissions);
        int requestCode = shadowOf(screen).getLastRequestedPermission().requestCode;
        screen.onRequestPermissionsResult(requestCode, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("rejected"), results);
    }

    /** Two requests pending at once: each caller hears the answer to its own request only. */
    @Test
    public void twoPendingRequests_eachCallerHearsOnlyItsOwnAnswer() {
        String[] camera = {Manifest.permission.CAMERA}, audio = {Manifest.permission.RECORD_AUDIO};
        PermissionRequester cameraScreen, audioScreen;
        do { // request ids are random: ask again until the two differ
            // Evicting on each pass drops the listeners of a pass whose codes clashed, so they
            // cannot hear the answers below.
            PermissionRequester.evictAllPermissionResultListeners();
            cameraScreen = askThroughScreen(camera);
            audioScreen = askThroughScreen(audio);
        } while (code(cameraScreen) == code(audioScreen));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        cameraScreen.onRequestPermissionsResult(code(cameraScreen), camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted"), results);
        // The audio answer reaches only the audio listener: results gains exactly one entry,
        // "rejected".
        audioScreen.onRequestPermissionsResult(code(audioScreen), audio, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("granted", "rejected"), results);
    }

    /**
     * The request code the screen passed with its latest permission request.
     */
    private static int code(PermissionRequester screen) {
        return shadowOf(screen).getLastRequestedPermission().requestCode;
    }
}
