/*
 * Lets the user pick a point on a Google map and sends it into the current chat as a location
 * message. The point can be chosen by tapping the map or from the device's last known location.
 * The chosen point lives in a single marker, and the send button is enabled once that marker first
 * appears. Sending snapshots the visible map, writes it as a JPEG, and uploads it. On success it
 * builds a message carrying the coordinates as JSON and the image URL, and passes it to the static
 * chatActivity. The map field is only set in onMapReady, so map taps and sending depend on the map
 * having loaded.
 */
package com.quaberix.msgframework.ui.chat;

import android.Manifest;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.baselibrary.utils.permission.RuntimePermissionResultListener;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.Utility;

import java.io.File;
import java.io.IOException;

public class ChatLocationActivity extends BaseActivity implements OnMapReadyCallback {
    
    /**
     * Set from outside before this screen opens. onSend reads the recipient and conversation from
     * it and hands the finished message to it, so it must refer to a live chat screen when an
     * upload succeeds.
     */
    public static ChatActivity chatActivity;
    private GoogleMap map;
    private TextView tvSend;
    private FusedLocationProviderClient mFusedLocationClient;
    private Marker marker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_location);
    
        tvSend = findViewById(R.id.tv_send);
    
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called asynchronously once the map is ready. Until then map is null.
        mapFragment.getMapAsync(this);
    }
    
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                setLocation(latLng);
            }
        });
    
        // Location permission is requested only after the map exists, because the granted branch
        // uses map. If permission is rejected nothing is set up, and the user can still choose a
        // point by tapping.
        PermissionRequester.requestPermission(
                getApplicationContext(),
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION},
                new RuntimePermissionResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        setMyLocation();
                        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                            @Override
                            public boolean onMyLocationButtonClick() {
                                // Returning false lets the map also run its default behaviour,
                                // moving the camera to the user's position, alongside setting the
                                // marker.
                                setMyLocation();
                                return false;
                            }
                        });
    
                        map.setMyLocationEnabled(true);
                    }
                    
                    @Override
                    public void onPermissionRejected() {
                    
                    }
                }
        );
    }
    
    /**
     * The last known location can be null when the device has no recent fix. In that case no
     * marker is placed. Binding the listener to this activity ties its lifetime to the activity's.
     */
    private void setMyLocation()
    {
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            setLocation(latLng);
                        }
                    }
                });
    }
    
    /**
     * Centers on the point at zoom level 12. The first call creates the marker and enables the
     * send button with the dark primary colour. Later calls, from taps or the location button,
     * only move that same marker, so at most one point is ever chosen.
     */
    private void setLocation(LatLng latLng)
    {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(latLng));
            tvSend.setEnabled(true);
            tvSend.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        else
        {
            marker.setPosition(latLng);
        }
    }
    
    public void onBack(View view) {
        finish();
    }
    
    public void onSend(View view) {
        // The progress dialog stays up until the upload answers or storage permission is refused.
        // Each of those paths dismisses it.
        final ProgressDialog progress = ProgressDialog.show(this, "", "Gönderiliyor...");
        // The snapshot captures the map as currently shown, including the marker and camera
        // position, and that image becomes the message's media.
        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // Storage permission is checked only after the snapshot exists, because the bitmap
                // is written to external storage.
                PermissionRequester.requestPermission(
                        getApplicationContext(),
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        new RuntimePermissionResultListener() {
                            @Override
                            public void onPermissionGranted() {
                                try {
                                    FileUtils.createFolderIfNotExist(Consts.LOCAL_FILE_DIR);
                                    
                                    // Every send reuses the same file name, so each snapshot
                                    // replaces the previous one. Consts.LOCAL_FILE_DIR is joined
                                    // directly to the name, so it must end with a path separator.
                                    String path = Consts.LOCAL_FILE_DIR + "image.jpg";
                                    File f = new File(path);
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                    if (!f.exists()) {
                                        try {
                                            f.createNewFile();
                                            // JPEG quality 80 trades image size for upload time.
                                            FileUtils.writeBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG, 80, path);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            progress.dismiss();
                                            Toast.makeText(getApplicationContext(), "Mesaj gönderilemedi", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
    
                                    // The upload is attempted with f only when the write above
                                    // did not throw; a failed write ends the send there.
                                    Utility.uploadFile(new Utility.UploadFileListener() {
                                        @Override
                                        public void onResponse(boolean success, String url) {
                                            if (success) {
                                                // The coordinates come from the marker at upload
                                                // time, not at the moment of the snapshot.
                                                LatLng latLng = marker.getPosition();
                                                // The text body is a small JSON object. For example,
                                                // a marker at 41.0, 29.0 produces
                                                // {"lat":41.0,"lng":29.0}.
                                                JsonObject json = new JsonObject();
                                                json.addProperty("lat", latLng.latitude);
                                                json.addProperty("lng", latLng.longitude);
                                                String location = json.toString();
    
                                                // Recipient, conversation ID and conversation type
                                                // are all taken from chatActivity, so the message
                                                // goes to whichever chat opened this screen.
                                                Message msg = new Message(
                                                        chatActivity.getTo(),
                                                        4,
                                                        location,
                                                        chatActivity.getConversationID(),
                                                        chatActivity.getConversationType()
                                                );
                                                msg.addMediaURL(url);
    
                                                chatActivity.sendMessage(msg);
    
                                                progress.dismiss();
                                                finish();
                                            } else {
                                                // A failed upload closes the screen after the error
                                                // toast, so the user must pick the point again to
                                                // retry.
                                                progress.dismiss();
                                                Toast.makeText(getApplicationContext(), "Mesaj gönderilemedi", Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                        }
                                    }, f);
                    
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
            
                            @Override
                            public void onPermissionRejected() {
                                // Refusing storage permission keeps the screen open with the
                                // marker in place, so the user can press send again.
                                progress.dismiss();
                                Toast.makeText(getApplicationContext(), "Mesaj gönderilemedi", Toast.LENGTH_LONG).show();
                            }
                        }
                );
            }
        });
    }
}
