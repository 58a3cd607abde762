package com.mellatix.host_activities;

import static com.mellatix.EatAndShareTestSupport.api;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.models.MenuItem;
import com.quaberix.baselibrary.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Host-side test scaffolding: the logged-in host's home kept as a controller (to pause and resume it),
 * its lists once loaded, and menus or users made on the stand-in beforehand through the app's ApiInterface.
 */
public final class HostTestSupport {

    /** Logs in through the launcher as a host and builds, starts and resumes the home it opens. */
    public static ActivityController<HostBaseActivity> home(String email, String password) throws Exception {
        Intent intent = EatAndShareTestSupport.logIn(email, password, true);
        assertEquals(HostBaseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HostBaseActivity.class, intent).setup();
    }

    /** The fragment shown in the home's container (its last child). */
    public static Fragment top(HostBaseActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = home.findViewById(R.id.fragment_view);
        View shown = container.getChildAt(container.getChildCount() - 1);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() == shown) return fragment;
        }
        return null;
    }

    /** The list of the id in the top fragment once it has an adapter other than the given one, laid out. */
    public static RecyclerView list(HostBaseActivity home, int id, RecyclerView.Adapter<?> before) throws Exception {
        RecyclerView list = top(home).getView().findViewById(id);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
        // a first display loads twice (onCreateView and onResume): wait until no new adapter comes for 300 ms
        Object[] last = {list.getAdapter()};
        long[] since = {System.currentTimeMillis()};
        TestSupport.waitFor(() -> {
            if (list.getAdapter() != last[0]) {
                last[0] = list.getAdapter();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 300;
        });
        TestSupport.layOut(list);
        return list;
    }

    /** The menus or participants list (R.id.rv_menus) of the top fragment, see list(home, id, before). */
    public static RecyclerView list(HostBaseActivity home, RecyclerView.Adapter<?> before) throws Exception {
        return list(home, R.id.rv_menus, before);
    }

    /** How many loading dialogs have been shown so far (each request of these screens shows one). */
    public static int loadings() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof ProgressDialog) n++;
        return n;
    }

    /** Taps the view and waits for the alert it leads to, showing the text (new, even when an earlier one showed it). */
    public static AlertDialog alertAfter(View view, int text) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        view.performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return EatAndShareTestSupport.waitForAlert(text);
    }

    public static int userId(String email, String password) throws Exception {
        return api().Login(email, password).execute().body().user.getId();
    }

    /** Adds a menu of the host (price 20 €, 6 seats, the stored photo, features 1;5, dinner, no dates) and returns it. */
    public static MenuItem addMenu(int hostId, String items, String photo) throws Exception {
        assertEquals(1, (int) api().HostAddMenu(hostId, items, "20", "41.0", "29.0", photo, "-", "-",
                "Bahariye Cad. 3", 6, "Home cooking", "1;5", 3, 0, 1, "", "").execute().body());
        return myMenu(hostId, items);
    }

    /** The host's menu showing the items, as the server has it now; null when there is none. */
    public static MenuItem myMenu(int hostId, String items) throws Exception {
        for (MenuItem m : api().HostGetMyMenus(hostId).execute().body().getMenuItems()) {
            if (m.getMenuItems().equals(items)) return m;
        }
        return null;
    }
}
