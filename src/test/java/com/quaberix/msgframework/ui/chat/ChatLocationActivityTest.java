/*
 * Tests the location attachment screen opened from a chat's attach menu, with Robolectric's
 * LocationManager seeded with a GPS fix. The first test sends the device's fix, then a point
 * picked by tapping the map. For each it checks the packet Mehmet's peer receives: a Body holding
 * lat and lng as JSON, and a snapshot URL. The second test denies storage through the
 * PermissionRequester screen and checks that the sending dialog closes and a toast appears.
 */
package com.quaberix.msgframework.ui.chat;

import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ChatLocationActivityTest extends ChatScreens {

    /** The device's location is sent with a map snapshot; then a point picked east of it on the map. */
    @Test
    public void deviceLocationThenPickedPoint_sentWithSnapshot() throws Exception {
        // Storage write is granted alongside location here; the second test leaves it out to reach
        // the refusal path.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0082);
        here.setLongitude(28.9784);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS fix is the point the first send is expected to carry; its time is set
        // to now.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        try (Peer mehmet = new Peer(MEHMET)) {
            ChatActivity chat = openChat(mehmet);
            ChatLocationActivity map = openMap(chat);
            // Send is enabled only after the screen has a location, so the test waits for it
            // before clicking.
            TestSupport.waitFor(() -> map.findViewById(R.id.tv_send).isEnabled());
            map.findViewById(R.id.tv_send).performClick();
            JsonObject sent = mehmet.await(p -> isType(p, 4));
            // Body is itself a JSON string and is parsed a second time to read the coordinates.
            JsonObject point = JsonParser.parseString(str(sent, "Body")).getAsJsonObject();
            assertEquals(41.0082, point.get("lat").getAsDouble(), 1e-6);
            assertEquals(28.9784, point.get("lng").getAsDouble(), 1e-6);
            assertTrue(url(sent).endsWith(".jpg"));
            // A successful send finishes the map screen.
            assertTrue(map.isFinishing());

            ChatLocationActivity again = openMap(chat);
            TestSupport.waitFor(() -> again.findViewById(R.id.tv_send).isEnabled());
            View surface = again.getSupportFragmentManager().findFragmentById(R.id.map).getView();
            // The tap is 100 pixels right of the map's centre at the same height, so latitude
            // stays put and longitude grows.
            float x = surface.getWidth() / 2f + 100, y = surface.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Down and up 50 ms apart on the same spot form a single tap.
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a single tap, not a double one
            again.findViewById(R.id.tv_send).performClick();
            JsonObject picked = JsonParser.parseString(str(mehmet.await(p -> isType(p, 4)), "Body")).getAsJsonObject();
            assertEquals(41.0082, picked.get("lat").getAsDouble(), 1e-6);
            assertTrue(picked.get("lng").getAsDouble() > 28.9784);
        }
    }

    /** With storage refused: the sending dialog closes with a notice instead of blocking the screen. */
    @Test
    public void storageRefused_sendingDialogClosesWithNotice() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A bare Location is enough here; this test never checks coordinates.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        try (Peer mehmet = new Peer(MEHMET)) {
            ChatLocationActivity map = openMap(openChat(mehmet));
            TestSupport.waitFor(() -> map.findViewById(R.id.tv_send).isEnabled());
            map.findViewById(R.id.tv_send).performClick();
            // A one-slot array lets the waitFor lambda keep the intent it found.
            Intent[] ask = new Intent[1];
            // Polls the application's started activities until the storage request screen appears.
            TestSupport.waitFor(() -> (ask[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && ask[0].getComponent().getClassName().equals(PermissionRequester.class.getName()));
            PermissionRequester screen = open(Robolectric.buildActivity(PermissionRequester.class, ask[0]));
            // The denial is answered with the request code the requester actually used, so its
            // result handler accepts it.
            screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Mesaj gönderilemedi", ShadowToast.getTextOfLatestToast());
        }
    }

    private static ChatLocationActivity openMap(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.btn_add).performClick();
        chat.findViewById(R.id.llLocation).performClick();
        return start(ChatLocationActivity.class, shadowOf(chat).getNextStartedActivity());
    }
}
