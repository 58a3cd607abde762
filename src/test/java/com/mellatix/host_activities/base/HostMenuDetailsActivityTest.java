/*
 * Robolectric tests of the host's menu details screen, opened from the home's list in add mode
 * (the add button) or update mode (a row's update icon). Fields are typed, up to three photo slots
 * are answered as the system picker would, the location is set by a long press on the map, and the
 * features, meal type, currency, user type and dates are chosen. The result is then read back from
 * the server with myMenu. Each test grants storage permissions first except the one that checks
 * the permission prompt. Menu names carry System.nanoTime() so myMenu finds exactly this run's
 * menu among menus kept on the server by earlier runs.
 */
package com.mellatix.host_activities.base;

import static com.mellatix.EatAndShareTestSupport.HOST_EMAIL;
import static com.mellatix.EatAndShareTestSupport.HOST_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.click;
import static com.mellatix.EatAndShareTestSupport.pickedPhoto;
import static com.mellatix.EatAndShareTestSupport.type;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static com.mellatix.host_activities.HostTestSupport.addMenu;
import static com.mellatix.host_activities.HostTestSupport.list;
import static com.mellatix.host_activities.HostTestSupport.loadings;
import static com.mellatix.host_activities.HostTestSupport.myMenu;
import static com.mellatix.host_activities.HostTestSupport.top;
import static com.mellatix.host_activities.HostTestSupport.userId;
import static com.quaberix.baselibrary.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.HostTestSupport;
import com.mellatix.models.MenuItem;
import com.mellatix.utils.multispinnerfilter.MultiSpinner;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HostMenuDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        EatAndShareTestSupport.reset();
        // Granted up front so a tap on add-photo goes straight to the picker;
        // addPhoto_storageAllowedWhenAsked denies them again.
        shadowOf(EatAndShareApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the screen a tap on the view of the row (or the list's add button) starts from the host's home. */
    private static HostMenuDetailsActivity openFrom(HostBaseActivity home, View view) throws Exception {
        view.performClick();
        // The tap only records the intent, so the activity is built from the next started intent.
        return (HostMenuDetailsActivity) EatAndShareTestSupport.open(shadowOf(home).getNextStartedActivity());
    }

    /** Taps the add-photo button of the shown slot and answers the picker's request as the system picker would. */
    private static void pickPhoto(HostMenuDetailsActivity details, int expectedCode, Intent photo) {
        details.findViewById(R.id.iv_add_image).performClick();
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals(expectedCode, request.requestCode);
        // receiveResult delivers the picked photo to onActivityResult with the checked request
        // code, which tells the screen which slot it is for.
        shadowOf(details).receiveResult(request.intent, Activity.RESULT_OK, photo);
    }

    /** A long press on the middle of the map (through the transparent cover the screen lays over it). */
    private static void longPressOnMap(HostMenuDetailsActivity details) {
        // Touches go to the parent of transparent_image, the cover laid over the map, not to the
        // map view itself.
        View cover = (View) details.findViewById(R.id.transparent_image).getParent();
        long down = SystemClock.uptimeMillis();
        float x = cover.getWidth() / 2f, y = cover.getHeight() / 2f;
        cover.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by one second passes the long-press timeout between DOWN and
        // UP, so the gesture counts as a long press rather than a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cover.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void pickDate(HostMenuDetailsActivity details, int button, int year, int month, int day) {
        details.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based: month 4 here is stored as 5, giving year +
        // "-5-9" below.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addMenu_uploadsThreePhotosThenAddsIt_listShowsIt() throws Exception {
        int hostId = userId(HOST_EMAIL, HOST_PASSWORD);
        ActivityController<HostBaseActivity> home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD);
        // The first adapter is kept so the reload after resume can wait for a different one.
        RecyclerView menus = list(home.get(), null);
        HostMenuDetailsActivity details = openFrom(home.get(), top(home.get()).getView().findViewById(R.id.fabAddMenu));
        assertEquals(details.getString(R.string.add), ((TextView) details.findViewById(R.id.btnAction)).getText().toString());

        String items = "Lentil soup, köfte, salad " + System.nanoTime();
        type(details, R.id.host_menu_details_menu_items, items);
        type(details, R.id.host_menu_details_price, "12.5");
        type(details, R.id.host_menu_details_address, "Bahariye Cad. 3, Kadıköy");
        type(details, R.id.host_menu_details_count, "6");
        type(details, R.id.host_menu_details_about, "Home cooking");
        // Request codes follow the shown slot: 10000 for the first, then 10001 and 10002 after
        // each tap on next.
        pickPhoto(details, 10000, pickedPhoto("soup", Color.rgb(0xC0, 0x60, 0x20)));
        details.findViewById(R.id.next).performClick();
        pickPhoto(details, 10001, pickedPhoto("kofte", Color.rgb(0x80, 0x30, 0x10)));
        details.findViewById(R.id.next).performClick();
        pickPhoto(details, 10002, pickedPhoto("salad", Color.rgb(0x40, 0xA0, 0x40)));
        longPressOnMap(details);
        details.findViewById(R.id.spFeature).performClick();
        AlertDialog features = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = features.getListView();
        // The position equals the feature id minus one, so positions 1 and 4 give ids 2 and 5,
        // stored as "2;5".
        choices.performItemClick(null, 1, 1);   // Vegan (id 2)
        choices.performItemClick(null, 4, 4);   // Garden (id 5)
        features.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) details.findViewById(R.id.spMealType)).setSelection(1);   // Lunch (id 2)
        ((Spinner) details.findViewById(R.id.spCurrency)).setSelection(1);   // $
        ((Spinner) details.findViewById(R.id.sp_user_type)).setSelection(2);
        // The dates are put one year ahead of the current year.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pickDate(details, R.id.btnStartDate, year, 4, 9);
        pickDate(details, R.id.btnEndDate, year, 4, 23);

        click(details, R.string.add);
        // Confirming the success alert is what finishes the screen; the looper is idled so
        // isFinishing reflects it.
        waitForAlert(R.string.menu_add_successfull).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());

        MenuItem added = myMenu(hostId, items);
        assertEquals("12.5", added.getPriceWithoutSign());
        assertEquals(6, added.getTotalCount());
        assertEquals("Bahariye Cad. 3, Kadıköy", added.getAddress());
        assertEquals("Home cooking", added.about);
        // The picked point must lie within 0.01 degrees of Consts.londonLatLng in both latitude
        // and longitude.
        assertEquals(Consts.londonLatLng.latitude, added.getLatLng().latitude, 0.01);
        assertEquals(Consts.londonLatLng.longitude, added.getLatLng().longitude, 0.01);
        // each slot got its own stored photo, routed back by the "&slot" of the upload's answer
        assertTrue(added.getImageUrl().length() > 1 && added.getImageUrl1().length() > 1 && added.getImageUrl2().length() > 1);
        // Three distinct URLs show that each upload answer was routed to its own slot rather than
        // all landing in one.
        assertEquals(3, Arrays.asList(added.getImageUrl(), added.getImageUrl1(), added.getImageUrl2()).stream().distinct().count());
        assertEquals("2;5", added.features);
        assertEquals(2, added.mealtype);
        assertEquals(1, added.currency);
        assertEquals(2, added.userType);
        assertEquals(year + "-5-9", added.startDate);
        assertEquals(year + "-5-23", added.endDate);

        // back on the list, it reloads and shows the new menu
        home.pause().resume();
        View row = row(list(home.get(), menus.getAdapter()), items);
        assertTrue(row != null);
        // Currency position 1 puts " $" after the price.
        assertEquals("12.5 $", ((TextView) row.findViewById(R.id.tv_host_menu_row_price)).getText().toString());
        // Participants show as joined/total, so 0 joined of 6 seats is "0/6".
        assertEquals("0/6", ((TextView) row.findViewById(R.id.tv_participants)).getText().toString());
    }

    @Test
    public void addPhoto_storageAllowedWhenAsked_pickerAnswersToTheShownSlot() throws Exception {
        // Denied here so the add-photo tap asks for permission instead of opening the picker.
        shadowOf(EatAndShareApplication.getInstance()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostBaseActivity home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD).get();
        list(home, null);
        HostMenuDetailsActivity details = openFrom(home, top(home).getView().findViewById(R.id.fabAddMenu));
        // One tap on next moves to the second slot, so the picker that opens after the grant must
        // carry 10001.
        details.findViewById(R.id.next).performClick();
        details.findViewById(R.id.iv_add_image).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        // The grant is recorded in the shadow before the callback, so any permission check inside
        // onRequestPermissionsResult sees it.
        shadowOf(EatAndShareApplication.getInstance()).grantPermissions(asked.requestedPermissions);
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(10001, shadowOf(details).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void addMenu_eachMissingFieldOrPhotoWarns_noRequest() throws Exception {
        int hostId = userId(HOST_EMAIL, HOST_PASSWORD);
        HostBaseActivity home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD).get();
        list(home, null);
        HostMenuDetailsActivity details = openFrom(home, top(home).getView().findViewById(R.id.fabAddMenu));
        // Counted before the taps; each request of these screens shows one loading dialog, so an
        // unchanged count at the end means no request was sent.
        int loadings = loadings();
        String items = "Mantı with yoghurt " + System.nanoTime();

        // The warnings come in a fixed order: menu items, price, address, location, seat count,
        // then photo; each step fills only the field just warned about.
        click(details, R.string.add);
        waitForAlert(R.string.menu_add_invalid_menu_items);
        type(details, R.id.host_menu_details_menu_items, items);
        click(details, R.string.add);
        waitForAlert(R.string.menu_add_invalid_menu_price);
        type(details, R.id.host_menu_details_price, "9");
        type(details, R.id.host_menu_details_address, "Moda");
        // "Moda" is rejected as an address while "Moda Cad. 12" passes to the next check.
        click(details, R.string.add);
        waitForAlert(R.string.menu_add_invalid_menu_address);
        type(details, R.id.host_menu_details_address, "Moda Cad. 12");
        click(details, R.string.add);
        waitForAlert(R.string.menu_add_invalid_latlng);
        longPressOnMap(details);
        click(details, R.string.add);
        waitForAlert(R.string.menu_add_invalid_count);
        type(details, R.id.host_menu_details_count, "4");
        click(details, R.string.add);
        waitForAlert(R.string.menu_add_invalid_image);
        TestSupport.savePng(details, "eas-host-menu-details");

        assertEquals(loadings, loadings());
        // No menu with these items exists on the server, confirming that nothing was added.
        assertNull(myMenu(hostId, items));
    }

    @Test
    public void editMenu_prefilled_changedFieldsAndNewPhotoSavedByUpdate() throws Exception {
        int hostId = userId(HOST_EMAIL, HOST_PASSWORD);
        String items = "Stuffed peppers, pilaf " + System.nanoTime();
        // Made through the API with price 20, 6 seats, features "1;5", meal type 3, currency 0,
        // user type 1 and photo first.jpg; the prefilled fields are checked against these values.
        MenuItem menu = addMenu(hostId, items, "first.jpg");
        HostBaseActivity home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD).get();
        HostMenuDetailsActivity details = openFrom(home, row(list(home, null), items).findViewById(R.id.iv_update));

        assertEquals(details.getString(R.string.update), ((TextView) details.findViewById(R.id.btnAction)).getText().toString());
        assertEquals(items, ((EditText) details.findViewById(R.id.host_menu_details_menu_items)).getText().toString());
        assertEquals("20", ((EditText) details.findViewById(R.id.host_menu_details_price)).getText().toString());
        assertEquals("6", ((EditText) details.findViewById(R.id.host_menu_details_count)).getText().toString());
        // The stored "1;5" maps back to the selected names Vegetarian and Garden.
        assertEquals(Arrays.asList("Vegetarian", "Garden"), ((MultiSpinner) details.findViewById(R.id.spFeature)).getSelectedItems());
        assertEquals("Dinner", ((Spinner) details.findViewById(R.id.spMealType)).getSelectedItem());
        // User type 1 from addMenu is shown at spinner position 1.
        assertEquals(1, ((Spinner) details.findViewById(R.id.sp_user_type)).getSelectedItemPosition());

        type(details, R.id.host_menu_details_price, "25");
        type(details, R.id.host_menu_details_count, "8");
        details.findViewById(R.id.next).performClick();
        // Only the second slot gets a new photo; the first keeps first.jpg and the third stays
        // empty.
        pickPhoto(details, 10001, pickedPhoto("peppers", Color.rgb(0xD0, 0x20, 0x20)));
        click(details, R.string.update);
        waitForAlert(R.string.menu_update_successfull);

        MenuItem updated = myMenu(hostId, items);
        // Update keeps the same menu id rather than adding a second menu.
        assertEquals(menu.getId(), updated.getId());
        assertEquals("25", updated.getPriceWithoutSign());
        assertEquals(8, updated.getTotalCount());
        assertEquals("first.jpg", updated.getImageUrl());
        assertNotEquals("", updated.getImageUrl1());
        assertEquals("", updated.getImageUrl2());
        // No long press was made, so the latitude stays at addMenu's "41.0".
        assertEquals("41.0", updated.getLat());
        assertEquals("1;5", updated.features);
        assertEquals(3, updated.mealtype);
    }
}
