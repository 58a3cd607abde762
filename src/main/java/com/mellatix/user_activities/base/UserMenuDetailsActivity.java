/*
 * Shows the details of the menu stored as selected in EatAndShareApplication. It fills text
 * fields, loads images with Picasso and places a map marker at the menu's position. A map-overlay
 * touch handler lets the map be dragged inside the scrolling page. Previous and next arrows cycle
 * through the menu's three image slots. Tapping the image opens it full page. The join action
 * sends a request for the current user and this menu, then reports the server's numeric answer in
 * an alert.
 */
package com.mellatix.user_activities.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.models.MenuItem;
import com.mellatix.utils.AlertDialogUtil;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserMenuDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {

    TextView tvHostedBy, tvMenuItems,tvAbout,tvPrice,tvAddress,tvFeatures,tvDates,tvUserType,tvMealType;
    ImageView prev,next, image,fullPageImage;
    MenuItem menuItem;
    private GoogleMap mMap;
    private ProgressDialog progressDialog;
    /**
     * Selects which image slot is shown: 0 is imageUrl, 1 is imageUrl1, 2 is imageUrl2. The arrows
     * keep it within 0..2.
     */
    int currentImageIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_menu_details);

        // The menu is read from shared application state, not from the intent that started this
        // activity.
        menuItem  = EatAndShareApplication.getInstance().getSelectedMenuItem();

        // Without a selected menu there is nothing to show, so the screen closes at once, before
        // the map is asked for (its onMapReady needs the menu).
        if(menuItem == null){
            finish();
            return;
        }
        // Binds all the views, so it must run before the setText calls below. It also requests the
        // map, whose callback reads menuItem.
        initUiItems();

        tvHostedBy.setText(menuItem.getUserItem().getNameSurname());
        tvMenuItems.setText(menuItem.getMenuItems());
        tvPrice.setText(menuItem.getPrice());
        tvAddress.setText(menuItem.getAddress());

        tvAbout.setText(menuItem.about);
        tvFeatures.setText(EatAndShareApplication.getFeatures(menuItem.features));
        tvMealType.setText(EatAndShareApplication.getMealType(menuItem.mealtype));
        tvUserType.setText(EatAndShareApplication.getUserType(menuItem.userType));

        // Builds the date line. For example, start "a" with end "b" gives "a - b", and start "a"
        // with an empty end gives "a". A null start with end "b" gives "- - b", because the "-"
        // placeholder is kept and " - b" is appended.
        String dates = (menuItem.startDate!= null && menuItem.startDate.length() >0 ) ?    menuItem.startDate :"-";
        dates += (menuItem.endDate!= null && menuItem.endDate.length() >0 ) ?     " - " +menuItem.endDate : "";
        tvDates.setText(dates);

        // The first image loaded is imageUrl, which matches the starting index 0.
        Picasso.with(getApplicationContext()).load(Consts.IMAGE_BASE_URL + menuItem.getImageUrl()).into(image);

    }
    public void onJoinButtonClick(View v){
        callService();
    }

    /**
     * Sends the current user's id and this menu's id. The server replies with an integer code: 1
     * shows a success alert whose button closes the screen, and 2 reports an earlier join request.
     * Any other value, a missing body or a call failure shows the unexpected-error alert.
     * progressDialog is dismissed in both callbacks.
     */
    private void callService() {
        EatAndShareApplication.getInstance().getApiService().UserAddRequest(EatAndShareApplication.getInstance().getApplicationUser(getApplicationContext()).getId(),menuItem.getId() ).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                progressDialog.dismiss();
                if(response == null || response.body() == null){

                    AlertDialogUtil.showOneButtonAlert(UserMenuDetailsActivity.this,getString(R.string.unexpected_error));

                    return;
                }
                // Unboxing the Integer cannot meet null here, because a null body returned above.
                int id = response.body();

                if(id == 1){
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };

                    AlertDialogUtil.showOneButtonAlert(UserMenuDetailsActivity.this, getString(R.string.join_request_successfull),listener);
                }else if(id == 2){
                    AlertDialogUtil.showOneButtonAlert(UserMenuDetailsActivity.this, getString(R.string.already_join_request));
                }else {
                    AlertDialogUtil.showOneButtonAlert(UserMenuDetailsActivity.this, getString(R.string.unexpected_error));
                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(UserMenuDetailsActivity.this, getString(R.string.unexpected_error));
            }

        });

    }

    private void initUiItems() {
        final ScrollView mainScrollView = (ScrollView) findViewById(R.id.scroll_view);
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

        // A transparent image sits over the map. While a finger is down or moving, the ScrollView
        // is told not to intercept, and false is returned so the event reaches the map underneath.
        // On lifting, interception is allowed again.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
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

                    // Any other action is consumed and leaves the ScrollView's interception
                    // setting as it was.
                    default:
                        return true;
                }
            }
        });
        // Created here, so it exists before either join callback calls dismiss on it.
        progressDialog = AlertDialogUtil.getLoadingProgressDialog(this);
        prev  =(ImageView) findViewById(R.id.previous);
        next  =(ImageView) findViewById(R.id.next);
        image  =  findViewById(R.id.iv_user_menu_row);
        fullPageImage  =  findViewById(R.id.fullPageImage);
        tvHostedBy = (TextView) findViewById(R.id.tv_hosted_by);
        tvMenuItems = (TextView) findViewById(R.id.tv_menu_items);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAbout = (TextView) findViewById(R.id.tv_about);
        tvMealType= (TextView) findViewById(R.id.tvMealType);

        tvFeatures = (TextView) findViewById(R.id.tv_features);
        tvUserType = (TextView) findViewById(R.id.tv_user_type);
        tvDates = (TextView) findViewById(R.id.tv_dates);


        // Registers this activity for onMapReady. When the callback arrives, menuItem is non-null,
        // because onCreate returns before reaching initUiItems when no menu is selected.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Passes the host user to UserShowHostProfile through its static field, then starts that
        // activity, which reads the field.
        tvHostedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserShowHostProfile.user = menuItem.getUserItem();
                Intent intent = new Intent(UserMenuDetailsActivity.this, UserShowHostProfile.class);
                startActivity(intent);
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back and wraps from 0 to 2. For example, pressing from index 0 gives 2,
                // and pressing again gives 1.
                if(currentImageIndex == 0)
                    currentImageIndex = 2;
                else
                    currentImageIndex--;

                setCurrentImage();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward and wraps from 2 back to 0.
                if(currentImageIndex == 2)
                    currentImageIndex  =0;
                else
                    currentImageIndex ++;


                setCurrentImage();
            }
        });
        makeImageViewFullScreenable(image,fullPageImage);
    }
    /**
     * Tapping the small image copies whatever drawable it currently holds into the full-page view
     * and shows that view. Tapping the full-page view hides it again. Only the second listener is
     * guarded by the null check, so imageView itself must exist.
     */
    private void makeImageViewFullScreenable(final ImageView imageView, final ImageView fullPageImage){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullPageImage.setImageDrawable(imageView.getDrawable());
                fullPageImage.setVisibility(View.VISIBLE);
            }
        });
        if(fullPageImage!=null){
            fullPageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fullPageImage.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * Loads the URL for the current slot only when that URL is non-null. For example, at index 1
     * with a null imageUrl1, nothing is loaded and the previous picture stays in place while the
     * index still reads 1.
     */
    void setCurrentImage(){
        if(currentImageIndex == 0 && menuItem.getImageUrl() != null)
            Picasso.with(getApplicationContext()).load(Consts.IMAGE_BASE_URL + menuItem.getImageUrl()).into(image);
        else if(currentImageIndex == 1 && menuItem.getImageUrl1() != null)
            Picasso.with(getApplicationContext()).load(Consts.IMAGE_BASE_URL +  menuItem.getImageUrl1()).into(image);
        else if(currentImageIndex == 2 && menuItem.getImageUrl2() != null)
            Picasso.with(getApplicationContext()).load(Consts.IMAGE_BASE_URL + menuItem.getImageUrl2()).into(image);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Enables zoom controls, adds a marker at the menu's position and moves the camera there
        // at Consts.zoomLevel. getLatLng parses the coordinate strings again for each of the two
        // calls.
        mMap = googleMap;


        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.addMarker(new MarkerOptions().position(menuItem.getLatLng()).title("Menu Position"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(menuItem.getLatLng(), Consts.zoomLevel));




    }


}
