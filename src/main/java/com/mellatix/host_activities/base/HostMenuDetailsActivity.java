/*
 * Drives a screen for creating a host's menu listing or editing the one held as the application's
 * selected menu item, with text fields, spinners, a date range, a map position and up to three
 * images. onCreate picks add mode when no item is selected and edit mode otherwise, prefilling the
 * form and reading feature and meal type lists from HostMenusFragment.hostMyMenusResponse, which
 * must be loaded first. The map's long press and the device's last known location both go through
 * onMapLongClick, which keeps lat and lng as strings. On submit the form is validated, each newly
 * picked image is uploaded, and a counter shared with the upload callbacks starts callService once
 * all three image slots are settled.
 */
package com.mellatix.host_activities.base;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.menus.HostMenusFragment;
import com.mellatix.models.FeatureItem;
import com.mellatix.models.MenuItem;
import com.mellatix.utils.AlertDialogUtil;
import com.mellatix.utils.file.FilePicker;
import com.mellatix.utils.file.FileUtils;
import com.mellatix.utils.multispinnerfilter.MultiSpinner;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HostMenuDetailsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener, GoogleApiClient.ConnectionCallbacks {


    Button btnAction;
    EditText etMenuItems, etPrice, etAddress, etAbout, etNumber;
    MultiSpinner spFeature;
    Spinner spMealType, spCurrency, spUserType;

    private MenuItem menuItem;
    private ProgressDialog progressDialog;
    /**
     * Content URIs of newly picked images for slots 0, 1 and 2; null means the slot has no new
     * image to upload.
     */
    Uri fileUri, fileUri1, fileUri2;
    ImageView ivImage, ivImage1, ivImage2, ivAdd, prev, next;
    int currentImageIndex = 0;
    /**
     * An empty lat means no position has been chosen yet, which blocks submission; fileName fields
     * hold the server-side image names, filled from the selected item in edit mode or from upload
     * replies.
     */
    String lat = "", lng = "", fileName, fileName1, fileName2;

    /**
     * Counts image slots that are settled for the current submission, either because they had
     * nothing to upload or because their upload succeeded; callService runs when it reaches 3.
     */
    int counter = 0;
    String menuItems;
    String price;
    String address;
    int count;
    String about;
    /**
     * Maps each feature name to its server id, so selected names from the multi-spinner can be
     * turned back into ids.
     */
    private HashMap<String, Integer> features;
    /**
     * Feature name to checked state, insertion-ordered so the multi-spinner lists features in the
     * server's order.
     */
    private LinkedHashMap<String, Boolean> featureItems;

    ScrollView scrollView;
    private String startDate = "";
    /**
     * The stored text joins year, month and day without zero padding, so month index 2 and day 5
     * give a string ending in "-3-5".
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DatePickerDialog dpd = new DatePickerDialog(HostMenuDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    // the picker's month is zero-based
                    startDate = i + "-" + (i1 + 1) + "-" + i2;
                    btnStartDate.setText(startDate);
                }
            }, getIntValueFromDate("yyyy"), getIntValueFromDate("MM") - 1, getIntValueFromDate("dd"));
            // Days before today cannot be chosen.
            dpd.getDatePicker().setMinDate(new Date().getTime());
            dpd.show();
        }
    };

    Button btnStartDate;

    private String endDate = "";
    private View.OnClickListener endClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DatePickerDialog dpd = new DatePickerDialog(HostMenuDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    // the picker's month is zero-based
                    endDate = i + "-" + (i1 + 1) + "-" + i2;
                    btnEndDate.setText(endDate);
                }
            }, getIntValueFromDate("yyyy"), getIntValueFromDate("MM") - 1, getIntValueFromDate("dd"));
            dpd.getDatePicker().setMinDate(new Date().getTime());
            dpd.show();
        }
    };

    Button btnEndDate;

    /**
     * Set once when the activity object is created; the date pickers open at this day, not at the
     * current time on each click.
     */
    Date realDate = new Date();

    /**
     * Formats realDate with the given pattern and parses the digits, so "MM" yields 1 to 12 and
     * callers subtract 1 for the picker's zero-based month.
     */
    public int getIntValueFromDate(String s) {
        DateFormat dateFormat = new SimpleDateFormat(s, Locale.getDefault());
        String format = dateFormat.format(realDate);
        return Integer.valueOf(format);
    }

    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;


    /**
     * The client is built in onCreate, which runs before onStart, so it is not null here.
     */
    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // When permission is missing this call also requests it with code 1002, and
        // onRequestPermissionsResult then repeats the location lookup.
        if (checkLocationPermission()) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                // Reuses the long-press path so the marker and lat and lng stay in step; this runs
                // in edit mode as well, so whichever of this and onMapReady comes later decides
                // the stored coordinates.
                onMapLongClick(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_menu_details);

        final ScrollView mainScrollView = (ScrollView) findViewById(R.id.scroll_view);
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN and ACTION_MOVE stop the scroll view from taking the gesture and
                // return false so the event reaches the view beneath; ACTION_UP hands scrolling
                // back and consumes the event.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });

        spUserType = (Spinner) findViewById(R.id.sp_user_type);

        btnStartDate = (Button) findViewById(R.id.btnStartDate);
        btnEndDate = (Button) findViewById(R.id.btnEndDate);

        // A null item selects add mode; everything below branches on this.
        menuItem = EatAndShareApplication.getInstance().getSelectedMenuItem();
        // Must run before the branches below, which write into the views it looks up.
        initUiItems();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        features = new HashMap<>();
        featureItems = new LinkedHashMap<>();
        if (menuItem == null) {
            btnAction.setText(getString(R.string.add));
            // Add mode starts with every feature unchecked.
            for (FeatureItem featureItem : HostMenusFragment.hostMyMenusResponse.features) {
                features.put(featureItem.name, featureItem.id);
                featureItems.put(featureItem.name, false);
            }
        } else {
            menuItems = menuItem.getMenuItems();
            price = menuItem.getPriceWithoutSign();
            address = menuItem.getAddress();
            about = menuItem.about;
            count = menuItem.getTotalCount();
            lat = menuItem.getLat();
            lng = menuItem.getLng();
            fileName = menuItem.getImageUrl();
            fileName1 = menuItem.getImageUrl1();
            fileName2 = menuItem.getImageUrl2();
            btnAction.setText(getString(R.string.update));

            etMenuItems.setText(menuItems);
            etPrice.setText(price);
            etAddress.setText(address);
            etNumber.setText(String.valueOf(count));
            etAbout.setText(about);
            spCurrency.setSelection(menuItem.currency);
            // The main image is loaded unconditionally, while the other two are loaded only when
            // their stored names are non-empty.
            Picasso.with(getApplicationContext()).load(Consts.IMAGE_BASE_URL + menuItem.getImageUrl()).into(ivImage);
            if (menuItem.getImageUrl1().length() > 0)
                Picasso.with(getApplicationContext()).load(Consts.IMAGE_BASE_URL + menuItem.getImageUrl1()).into(ivImage1);
            if (menuItem.getImageUrl2().length() > 0)
                Picasso.with(getApplicationContext()).load(Consts.IMAGE_BASE_URL + menuItem.getImageUrl2()).into(ivImage2);

            // Stored features are ids joined by ";", so a value of "2;5" checks exactly the
            // features whose ids are 2 and 5.
            String[] split = menuItem.features.split(";");
            for (FeatureItem featureItem : HostMenusFragment.hostMyMenusResponse.features) {
                features.put(featureItem.name, featureItem.id);
                boolean found = false;
                for (String s : split) {
                    if (s.contentEquals(String.valueOf(featureItem.id))) {
                        found = true;
                        break;
                    }
                }
                featureItems.put(featureItem.name, found);
            }
        }
        spFeature.setItems(featureItems, null);

        // Spinner Drop down elements
        int selection = 0;
        List<String> mealList = new ArrayList<>();
        int index = 0;
        // The spinner lists meal types in server order and preselects the position whose id
        // matches the item's; with no match, or in add mode, the first entry stays selected.
        for (FeatureItem mealTypeItem : HostMenusFragment.hostMyMenusResponse.mealtypes) {
            mealList.add(mealTypeItem.name);
            if (menuItem != null && menuItem.mealtype == mealTypeItem.id)
                selection = index;
            index++;
        }
        // Creating adapter for spinner
        ArrayAdapter<String> mealTypeAdapter = new ArrayAdapter<>(this, R.layout.textview_for_spinner, mealList);
        // Drop down layout style
        mealTypeAdapter.setDropDownViewResource(R.layout.textview_for_spinner);
        spMealType.setAdapter(mealTypeAdapter);
        // callService maps the selected position back through the same mealtypes list, so the
        // adapter list and that list must keep the same order.
        spMealType.setSelection(selection);


        ArrayAdapter<String> userTypeAdapter = new ArrayAdapter<>(this, R.layout.textview_for_spinner, EatAndShareApplication.getUserTypes());
        // Drop down layout style
        userTypeAdapter.setDropDownViewResource(R.layout.textview_for_spinner);
        spUserType.setAdapter(userTypeAdapter);
        if (menuItem != null) {
            // The stored user type and currency values are used directly as spinner positions.
            spUserType.setSelection(menuItem.userType);
            // Empty or missing dates keep the button's layout text and leave the field as "".
            if (menuItem.startDate != null && menuItem.startDate.length() > 0) {
                btnStartDate.setText(menuItem.startDate);
                startDate = menuItem.startDate;
            }
            if (menuItem.endDate != null && menuItem.endDate.length() > 0) {
                btnEndDate.setText(menuItem.endDate);
                endDate = menuItem.endDate;
            }
        }
        btnStartDate.setOnClickListener(startClickListener);
        btnEndDate.setOnClickListener(endClickListener);
    }

    private void initUiItems() {
        ivImage1 = (ImageView) findViewById(R.id.iv_host_menu_add_1);
        ivImage2 = (ImageView) findViewById(R.id.iv_host_menu_add_2);
        ivImage = (ImageView) findViewById(R.id.iv_host_menu_add);
        ivAdd = (ImageView) findViewById(R.id.iv_add_image);
        // The visible slot decides which request code is used, so the picked image lands in that
        // slot in onActivityResult.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When storage permission is missing, the request is made here and the picker is
                // reopened from onRequestPermissionsResult after a grant.
                if (checkFilePermission()) {
                    int code = 10000;
                    if (currentImageIndex == 0)
                        code = 10000;
                    else if (currentImageIndex == 1)
                        code = 10001;
                    else if (currentImageIndex == 2)
                        code = 10002;
                    new FilePicker(HostMenuDetailsActivity.this).browseFile(code);
                }

            }
        });

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.requestDisallowInterceptTouchEvent(true);

        etMenuItems = (EditText) findViewById(R.id.host_menu_details_menu_items);
        etPrice = (EditText) findViewById(R.id.host_menu_details_price);
        etAddress = (EditText) findViewById(R.id.host_menu_details_address);
        etNumber = (EditText) findViewById(R.id.host_menu_details_count);
        etAbout = (EditText) findViewById(R.id.host_menu_details_about);
        spFeature = (MultiSpinner) findViewById(R.id.spFeature);
        spMealType = (Spinner) findViewById(R.id.spMealType);
        spCurrency = (Spinner) findViewById(R.id.spCurrency);

        btnAction = (Button) findViewById(R.id.btnAction);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is delivered later, so mMap stays null until then and addMarkerToMap does
        // nothing before it.
        mapFragment.getMapAsync(this);
        progressDialog = AlertDialogUtil.getLoadingProgressDialog(HostMenuDetailsActivity.this);

        prev = (ImageView) findViewById(R.id.previous);

        next = (ImageView) findViewById(R.id.next);
        // Steps backwards through slots 0 to 2, wrapping from 0 to 2.
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentImageIndex == 0)
                    currentImageIndex = 2;
                else
                    currentImageIndex--;

                setCurrentImage();
            }
        });
        // Steps forwards through slots 0 to 2, wrapping from 2 to 0.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentImageIndex == 2)
                    currentImageIndex = 0;
                else
                    currentImageIndex++;

                setCurrentImage();

            }
        });
    }

    /**
     * Shows only the current slot's image; INVISIBLE keeps the other two taking up layout space.
     */
    void setCurrentImage() {
        if (currentImageIndex == 0) {
            ivImage.setVisibility(View.VISIBLE);
            ivImage1.setVisibility(View.INVISIBLE);
            ivImage2.setVisibility(View.INVISIBLE);
        } else if (currentImageIndex == 1) {
            ivImage.setVisibility(View.INVISIBLE);
            ivImage1.setVisibility(View.VISIBLE);
            ivImage2.setVisibility(View.INVISIBLE);
        } else if (currentImageIndex == 2) {
            ivImage.setVisibility(View.INVISIBLE);
            ivImage1.setVisibility(View.INVISIBLE);
            ivImage2.setVisibility(View.VISIBLE);
        }
    }

    public void onActionButtonClick(View view) {

        // Reset on every submit so counts from a previous attempt are not carried over.
        counter = 0;
        menuItems = etMenuItems.getText().toString();
        price = etPrice.getText().toString();
        address = etAddress.getText().toString();
        about = etAbout.getText().toString();
        // Checks run in this order and stop at the first failure: menu text of at least 5
        // characters, a non-empty price, an address of at least 5 characters, a chosen position
        // and a whole-number count.
        if (menuItems.length() < 5) {
            AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.menu_add_invalid_menu_items));
            return;
        }
        if (price.length() < 1) {
            AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.menu_add_invalid_menu_price));
            return;
        }
        if (address.length() < 5) {
            AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.menu_add_invalid_menu_address));
            return;
        }

        if (lat.length() < 1) {
            AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.menu_add_invalid_latlng));
            return;
        }
        try {
            count = Integer.valueOf(etNumber.getText().toString());
        } catch (Exception e) {
            AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.menu_add_invalid_count));
            return;
        }

        // A new menu needs a freshly picked first image, while an edit may keep its stored images.
        if (menuItem == null && fileUri == null) {
            AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.menu_add_invalid_image));
            return;
        }

        progressDialog.show();
        // Each slot without a new image counts as settled at once. For example, with new images in
        // slots 0 and 2, counter is 1 after these steps and the two upload replies raise it to 3.
        if (fileUri != null)
            fileUpload(fileUri, 0);
        else
            counter++;

        if (fileUri1 != null)
            fileUpload(fileUri1, 1);
        else counter++;

        if (fileUri2 != null)
            fileUpload(fileUri2, 2);
        else counter++;

        // Reached only when no image needed uploading; otherwise the last successful upload reply
        // calls callService.
        if (counter == 3) {
            progressDialog.show();
            callService();
        }

    }

    private void fileUpload(Uri fileUri, int fileIndex) {
        // The picked image is resized into a file keyed by its slot index before it is sent.
        File file = FilePicker.resize(FileUtils.getFile(HostMenuDetailsActivity.this, fileUri), String.valueOf(fileIndex));
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(getContentResolver().getType(fileUri)), file);

        // the part's file name carries the extension and the image index
        MultipartBody.Part fileCover = MultipartBody.Part.createFormData("photo", FileUtils.getExtension(file.getPath()) + "&" + fileIndex, requestFile);

        EatAndShareApplication.getInstance().getApiService().FileUpload(fileCover).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result != null) {
                    Log.e("testtest suc", result);
                    // The reply is read as a stored name and a slot index joined by "&"; for
                    // example "x&1" sets fileName1 to "x". Any other shape, or an empty body, goes
                    // to onFailure.
                    String[] split = result.split("&");
                    if (split.length == 2) {
                        String addition = split[1];
                        counter++;
                        if (addition.contentEquals("0"))
                            fileName = split[0];
                        else if (addition.contentEquals("1"))
                            fileName1 = split[0];
                        else if (addition.contentEquals("2"))
                            fileName2 = split[0];

                        // Only the reply that brings counter to 3 starts the menu request.
                        if (counter == 3)
                            callService();

                    } else
                        onFailure(null, new Exception("unknown"));
                } else {
                    onFailure(null, new Exception("unknown"));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("testtest err", t.getMessage());
                // Any failed upload hides the progress dialog and shows an error, and counter is
                // not raised for that slot.
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.unexpected_error));
            }
        });
    }

    private Marker marker;

    @Override
    public void onMapLongClick(LatLng latLng) {
        // The marker is created on the first call once the map is ready and moved on later ones.
        // Coordinates are kept as strings for the request.
        if (marker == null)
            addMarkerToMap(latLng);
        else marker.setPosition(latLng);
        // Coordinates are stored even when the map is not ready yet and no marker could be placed.
        this.lat = String.valueOf(latLng.latitude);
        this.lng = String.valueOf(latLng.longitude);
    }

    private GoogleMap mMap;

    private void addMarkerToMap(LatLng latLng) {
        // Called before onMapReady, no marker is created; onMapReady then places it in add mode
        // from the stored lat and lng.
        if (mMap == null)
            return;
        marker = mMap.addMarker(new MarkerOptions().position(latLng).title("Menu Position"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1001 comes from checkFilePermission; after a grant the picker opens for the slot
        // now shown.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new FilePicker(HostMenuDetailsActivity.this).browseFile(10000 + currentImageIndex);
            }
        } else if (requestCode == 1002) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mLastLocation != null && marker == null) {
                    onMapLongClick(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                }
            }

        }
    }

    private void callService() {
        String rFeature = "";
        // Turns selected feature names into their ids joined by ";"; for example ids 3 and 7 build
        // "3;7;", and the trailing separator is removed to give "3;7", while no selection gives
        // "".
        List<String> selectedItems = spFeature.getSelectedItems();
        StringBuilder selectedFeatures = new StringBuilder();
        for (String selectedItem : selectedItems) {
            selectedFeatures.append(features.get(selectedItem).intValue());
            selectedFeatures.append(";");
        }
        rFeature = selectedFeatures.toString();
        if (rFeature.length() > 0)
            rFeature = rFeature.substring(0, rFeature.length() - 1);
        int rMealType = HostMenusFragment.hostMyMenusResponse.mealtypes.get(spMealType.getSelectedItemPosition()).id;
        // Slots without an image name are sent as "-".
        if (fileName == null || fileName.length() == 0)
            fileName = "-";
        if (fileName1 == null || fileName1.length() == 0)
            fileName1 = "-";
        if (fileName2 == null || fileName2.length() == 0)
            fileName2 = "-";
        Call<Integer> call;
        // Add sends the current user's id, update the menu id; both send the validated count.
        if (menuItem == null)
            call = EatAndShareApplication.getInstance().getApiService().HostAddMenu(EatAndShareApplication.getInstance().getApplicationUser(getApplicationContext()).getId(), menuItems, price, lat, lng, fileName, fileName1, fileName2, address, count, about, rFeature, rMealType, spCurrency.getSelectedItemPosition(), spUserType.getSelectedItemPosition(), startDate, endDate);
        else
            call = EatAndShareApplication.getInstance().getApiService().HostUpdateMenu(menuItem.getId(), menuItems, price, lat, lng, fileName, fileName1, fileName2, address, count, about, rFeature, rMealType, spCurrency.getSelectedItemPosition(), spUserType.getSelectedItemPosition(), startDate, endDate);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                try {
                    progressDialog.dismiss();
                    if (response == null) {
                        AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.unexpected_error));
                        return;
                    }
                    // A body of 1 means success, and any other value shows an error; a null body
                    // throws here and the catch below shows the same error.
                    if (response.body().intValue() == 1) {
                        DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Closing the screen happens only after the user confirms the
                                // success alert.
                                finish();
                            }
                        };
                        if (menuItem == null)
                            AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.menu_add_successfull), onOkListener);
                        else
                            AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.menu_update_successfull), onOkListener);
                    } else
                        AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.unexpected_error));

                } catch (Exception e) {
                    e.printStackTrace();
                    AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.unexpected_error));
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Log.e("testtest", "44");
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(HostMenuDetailsActivity.this, getString(R.string.unexpected_error));
            }
        });
    }

    /**
     * In edit mode the marker is placed at the stored position. In add mode the camera centres on
     * Consts.londonLatLng, and a device location that set lat before the map was ready gets its
     * marker here; otherwise lat stays "" until a long press or a device location sets it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // This may also request location permission, in which case my-location is enabled later
        // from onRequestPermissionsResult.
        if (checkLocationPermission())
            mMap.setMyLocationEnabled(true);
        mMap.setOnMapLongClickListener(this);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        CameraUpdate cameraUpdate;
        if (menuItem != null) {
            // In edit mode the stored position goes through onMapLongClick, so lat and lng are set
            // from the item again.
            onMapLongClick(menuItem.getLatLng());
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(menuItem.getLatLng(), 12);
            mMap.moveCamera(cameraUpdate);
        } else {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(Consts.londonLatLng, 12);
            mMap.moveCamera(cameraUpdate);
            if (marker == null && lat.length() > 0)
                addMarkerToMap(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the slot's earlier URI and preview unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        } else if (requestCode == 10000) {
            fileUri = data.getData();
            // The preview is decoded from the file path that FileUtils resolves for the content
            // URI.
            ivImage.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getPath(getApplicationContext(), fileUri)));
        } else if (requestCode == 10001) {
            fileUri1 = data.getData();
            ivImage1.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getPath(getApplicationContext(), fileUri1)));
        } else if (requestCode == 10002) {
            fileUri2 = data.getData();
            ivImage2.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getPath(getApplicationContext(), fileUri2)));
        }
    }

    boolean checkLocationPermission() {
        // True only when both fine and coarse location are granted; otherwise it requests both
        // with code 1002 and returns false.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1002);
            return false;
        }
    }

    boolean checkFilePermission() {
        // True only when both read and write storage are granted; otherwise it requests both with
        // code 1001 and returns false.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
            return false;
        }
    }

    /**
     * Without permission, the reply to the request reopens the picker through code 1001 for the
     * slot now shown.
     */
    public void onBrowse(View view) {
        if (checkFilePermission())
            new FilePicker(HostMenuDetailsActivity.this).browseFile();
    }
}
