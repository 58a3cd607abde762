/*
 * Shows the filtered menus as map markers and opens a menu's details when its info window is
 * tapped. onCreateView starts the MapView, builds and connects a location client and requests the
 * map; onMapReady stores the map, wires up the listeners, draws the markers and moves the camera.
 * addMenusToMap draws markers both from onMapReady and from onInit, and it skips the work until
 * both the map and the data exist. The fragment's own lifecycle callbacks forward the MapView
 * lifecycle calls.
 */
package com.mellatix.user_activities.explore;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.models.MenuItem;
import com.mellatix.user_activities.base.UserMenuDetailsActivity;
import com.mellatix.utils.AlertDialogUtil;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.baselibrary.utils.permission.RuntimePermissionResultListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class UserExploreMapsFragment extends Fragment implements OnMapReadyCallback {

    MapView mMapView;
    ProgressDialog progressDialog;
    private GoogleMap mMap;
    GoogleApiClient mGoogleApiClient;

    /**
     * Links each marker on the map to its menu item for info-window taps; it is cleared together
     * with the map, so it never refers to removed markers.
     */
    HashMap<Marker,MenuItem> cache=new HashMap<>();


    public UserExploreMapsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_explore_maps, container, false);

        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded by hand; onResume is called right away so the map
        // is live while the fragment is showing.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();

        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog=AlertDialogUtil.getLoadingProgressDialog(getActivity());
        mMapView.getMapAsync(this);


        // Built and connected once per fragment instance and disconnected in onDestroy;
        // zoomToMyLocation reads the last known location from it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }


    public void onInit(){
        addMenusToMap();
    }

    void addMenusToMap(){
        // This is called from onInit and from onMapReady; whichever call comes second finds both
        // values non-null and draws the markers.
        if (UserExploreFragment.menusResponse!=null && mMap!=null){
            // Clearing the map and the cache first keeps repeated loads from stacking duplicate
            // markers.
            mMap.clear();
            cache.clear();
            for (MenuItem item:UserExploreFragment.menusResponse.getMenuItems()){
                addMarker(item);
            }
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The my-location layer is turned on only after the runtime location permission is
        // granted; if it is rejected, the map runs without that layer.
        PermissionRequester.requestPermission(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
            }

            @Override
            public void onPermissionRejected() {

            }
        });


        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(final Marker marker) {
                // A full custom window is returned here, so getInfoContents is not used for
                // layout. The item comes from the tag that addMarker set on the marker.
                View v=getLayoutInflater().inflate(R.layout.infowindow,null);
                MenuItem item=(MenuItem) marker.getTag();
                ((TextView) v.findViewById(R.id.tvMenuItems)).setText(item.getMenuItems());
                ((TextView) v.findViewById(R.id.tvPrice)).setText(item.getPrice());
                ((TextView) v.findViewById(R.id.tvTitle)).setText(item.getUserItem().getNameSurname());
                ImageView iv=((ImageView) v.findViewById(R.id.imageView));
                // Host image URLs of length 0 or 1 are treated as absent, and the image view is
                // hidden.
                if (item.getUserItem().getImgUrl().length()>1){
                    // The info window is drawn as a fixed snapshot, so an image that arrives late
                    // must redraw it. If Picasso delivers from memory inside into, drawing is
                    // still true and nothing is redrawn; if the image arrives afterwards, drawing
                    // is false and the still-open window is shown again to pick up the image.
                    final boolean[] drawing = {true};
                    Picasso.with(getActivity()).load(Consts.IMAGE_BASE_URL+item.getUserItem().getImgUrl()).into(iv, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (!drawing[0] && marker.isInfoWindowShown()) {
                                marker.showInfoWindow();
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    drawing[0] = false;
                }else {
                    iv.setVisibility(View.GONE);
                }

                return v;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The details screen reads the chosen item from the application object, so the
                // item is stored before the activity starts.
                EatAndShareApplication.getInstance().setSelectedMenuItem(cache.get(marker));
                Intent i = new Intent(getActivity(), UserMenuDetailsActivity.class);
                getActivity().startActivity(i);
            }
        });


        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                zoomToMyLocation();
                // Returning true consumes the click, so zoomToMyLocation replaces the map's own
                // centering.
                return true;
            }
        });

        addMenusToMap();
        zoomToMyLocation();

    }

    /**
     * Zooms to level 9 on the last known location. If that lookup throws, including when no
     * location is known and the result is null, the camera moves to Consts.trLatLng at zoom 4.6
     * instead.
     */
    private void zoomToMyLocation(){
        try {

                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9));
            }catch (Exception e){
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Consts.trLatLng, 4.6f));
            e.printStackTrace();
        }
    }

    private void addMarker(MenuItem item) {
        if (mMap!=null){
            Marker marker=mMap.addMarker(new MarkerOptions()
                    .position(item.getLatLng())
                    .title(item.getMenuItems())
                    .snippet(item.getPrice())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon)));
            // The tag feeds the info window and the cache feeds the click handler; both hold the
            // same item.
            marker.setTag(item);
            cache.put(marker,item);
        }

    }


}
