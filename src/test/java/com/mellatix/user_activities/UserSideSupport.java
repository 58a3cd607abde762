package com.mellatix.user_activities;

import static com.mellatix.EatAndShareTestSupport.api;
import static com.mellatix.EatAndShareTestSupport.newUser;
import static com.mellatix.EatAndShareTestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.mellatix.EatAndShareTestSupport;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.models.MenuItem;
import com.mellatix.models.UserItem;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.mellatix.user_activities.explore.UserExploreFilterFragment;
import com.mellatix.user_activities.explore.UserExploreFragment;
import com.quaberix.baselibrary.TestSupport;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Data and moves for the user-side tests. The data is made through the app's own REST calls on the
 * stand-in (new hosts and menus per test, so tests don't depend on each other or on other areas'
 * tests); a user logs in through the launcher (EatAndShareTestSupport).
 */
public final class UserSideSupport {
    public static final int RED = 0xFFD32F2F, GREEN = 0xFF388E3C, BLUE = 0xFF1976D2, ORANGE = 0xFFF57C00;

    /** Call in @Before: EatAndShareTestSupport.reset(), location on, no explore cache, no filters. */
    public static void reset() throws Exception {
        EatAndShareTestSupport.reset();
        Settings.Secure.putInt(EatAndShareApplication.getInstance().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        UserExploreFragment.lastTime = 0;
        UserExploreFilterFragment.filterUsePrice = false;
        UserExploreFilterFragment.filterUseMenuItems = false;
    }

    /** Adds a dinner menu (Vegetarian, Garden; everyone; June 2030) of the host; returns it as GetAllMenus gives it. */
    public static MenuItem addMenu(UserItem host, String items, String price, LatLng at, String... photos) throws Exception {
        assertEquals(1, (int) api().HostAddMenu(host.getId(), items, price, String.valueOf(at.latitude), String.valueOf(at.longitude),
                photos[0], photos[1], photos[2], "Moda Cad. 3, Kadıköy", 6, "Fish by the sea", "1;5", 3, 0, 0,
                "2030-6-1", "2030-6-30").execute().body());
        for (MenuItem menu : api().GetAllMenus().execute().body().getMenuItems()) {
            if (menu.getMenuItems().equals(items)) return menu;
        }
        throw new AssertionError("menu not listed: " + items);
    }

    /** A new host with a photo and a menu with three photos (RED, GREEN, BLUE). */
    public static MenuItem newHostMenu(String items, String price) throws Exception {
        UserItem host = newUser(2, "Ayla Host", upload(ORANGE));
        return addMenu(host, items, price, new LatLng(40.99, 29.03), upload(RED), upload(GREEN), upload(BLUE));
    }

    /** Logs the user in through the launcher in user mode and opens the home it leads to. */
    public static UserBaseActivity openHome(String email, String password) throws Exception {
        return (UserBaseActivity) EatAndShareTestSupport.open(EatAndShareTestSupport.logIn(email, password, false));
    }

    /** TestSupport.waitFor with the clock moving on: Picasso hands its loaded images over after a delay. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** The colour in the middle of what the image view shows (null while it shows no bitmap). */
    public static Integer shownColor(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) return null;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Centres the stand-in map of mapView on point and taps the middle, where a marker at point is. */
    public static void tapMapAt(View mapView, LatLng point) {
        ((com.google.android.gms.maps.MapView) mapView).getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15)));
        shadowOf(Looper.getMainLooper()).idle();
        View surface = ((android.view.ViewGroup) mapView).getChildAt(0);
        float x = surface.getWidth() / 2f;
        // a pin's head is drawn 12dp above its point
        float y = surface.getHeight() / 2f - 12 * surface.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }
}
