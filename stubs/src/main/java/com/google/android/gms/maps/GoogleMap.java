/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps), which needs the
 * Google Play services app and Google's tiles. A plain map: a flat view in Web Mercator around the
 * camera's centre and zoom, with its markers drawn on it (no tiles). A tap on a marker opens its
 * info window (from the InfoWindowAdapter, else its title and snippet), a tap on the info window
 * calls the info-window listener, a tap elsewhere or a long press gives the LatLng under the
 * finger to the click or long-click listener. With my-location on it shows a "Konumum" button
 * (default action: centre on the device's last known location from LocationManager), and "+"/"-"
 * buttons when zoom controls are on.
 */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera centre, zoom, markers and the open info window are plain fields. Each change goes through
 * refresh, which posts to the Surface view to set the buttons' visibility, lay out again and
 * redraw. Surface's onDraw and onLayout place markers and the info window with toScreen, and taps
 * are turned back into a LatLng with its inverse, fromScreen.
 */
public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final Context context;
    private final Surface surface;
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(Context context) {
        this.context = context;
        surface = new Surface(context);
        uiSettings = new UiSettings(this::refresh);
    }

    View view() {
        return surface;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = Math.max(2, Math.min(21, update.zoom));
        refresh();
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        refresh();
        return marker;
    }

    public void clear() {
        markers.clear();
        showInfoWindow(null);
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !LocationServices.permitted(context)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        refresh();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Draws the map as shown now into a bitmap, delivered on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, surface.getWidth()), Math.max(1, surface.getHeight()),
                    Bitmap.Config.ARGB_8888);
            surface.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    /** Redraws the map (for Marker; not part of the real API). */
    public void refresh() {
        surface.post(() -> {
            surface.myLocationButton.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
            surface.zoomButtons.setVisibility(uiSettings.zoomControlsEnabled ? View.VISIBLE : View.GONE);
            surface.requestLayout();
            surface.invalidate();
        });
    }

    /** Whether marker's info window is open (for Marker; not part of the real API). */
    public boolean showsInfoWindow(Marker marker) {
        return infoWindow != null && infoWindowMarker == marker;
    }

    /** Opens marker's info window (null closes it; for Marker, not part of the real API). */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) surface.removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = marker;
        if (marker != null) {
            View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
                if (contents == null && marker.getTitle() != null) {
                    TextView text = new TextView(context);
                    text.setTextColor(Color.BLACK);
                    text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                    contents = text;
                }
                if (contents != null) {
                    FrameLayout frame = new FrameLayout(context);
                    frame.setBackgroundColor(Color.WHITE);
                    frame.setPadding(16, 16, 16, 16);
                    frame.addView(contents);
                    window = frame;
                }
            }
            if (window != null) {
                window.setOnClickListener(v -> {
                    if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                });
                infoWindow = window;
                surface.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        refresh();
    }

    private void onMyLocationButton() {
        if (myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick()) return;
        Location best = LocationServices.lastLocation(context);
        if (best != null) moveCamera(new CameraUpdate(new LatLng(best.getLatitude(), best.getLongitude()), zoom));
    }

    private static double worldX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double worldY(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** The flat map view: markers drawn on a plain ground, the info window and buttons as children. */
    @SuppressLint("ViewConstructor")
    private final class Surface extends FrameLayout {
        final Button myLocationButton;
        final LinearLayout zoomButtons;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density = getResources().getDisplayMetrics().density;
        private final GestureDetector gestures;

        Surface(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xD8));
            myLocationButton = new Button(context);
            myLocationButton.setText("Konumum");
            myLocationButton.setVisibility(GONE);
            myLocationButton.setOnClickListener(v -> onMyLocationButton());
            addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            zoomButtons = new LinearLayout(context);
            zoomButtons.setVisibility(GONE);
            for (final int step : new int[]{1, -1}) {
                Button button = new Button(context);
                button.setText(step > 0 ? "+" : "-");
                button.setOnClickListener(v -> moveCamera(new CameraUpdate(target, zoom + step)));
                zoomButtons.addView(button);
            }
            addView(zoomButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Unlike the real map, there is no marker-click listener, and a marker tap
                    // does not move the camera to the marker; it only opens the info window.
                    for (int i = markers.size() - 1; i >= 0; i--) {
                        PointF point = toScreen(markers.get(i).getPosition());
                        if (Math.hypot(point.x - e.getX(), point.y - e.getY() - 12 * density) < 24 * density) {
                            showInfoWindow(markers.get(i));
                            return true;
                        }
                    }
                    if (infoWindowMarker != null) showInfoWindow(null);
                    if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(e.getX(), e.getY()));
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
                }
            });
        }

        PointF toScreen(LatLng point) {
            double size = 256 * density * Math.pow(2, zoom);
            // Unlike the real map, the world does not repeat sideways. A point across the
            // antimeridian from the centre, such as longitude 179 seen from -179, is placed almost
            // a whole world's width away (0.997 - 0.003 of size).
            return new PointF((float) ((worldX(point) - worldX(target)) * size + getWidth() / 2.0),
                    (float) ((worldY(point) - worldY(target)) * size + getHeight() / 2.0));
        }

        LatLng fromScreen(float x, float y) {
            double size = 256 * density * Math.pow(2, zoom);
            double worldX = worldX(target) + (x - getWidth() / 2.0) / size;
            double worldY = worldY(target) + (y - getHeight() / 2.0) / size;
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY)))), worldX * 360 - 180);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only taps and long presses are handled. Unlike the real map, there is no drag to pan
            // or pinch to zoom, so the camera moves only through moveCamera and the zoom buttons.
            return gestures.onTouchEvent(event);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (infoWindow != null && infoWindowMarker != null) {
                PointF point = toScreen(infoWindowMarker.getPosition());
                int x = (int) point.x - infoWindow.getMeasuredWidth() / 2;
                int y = (int) (point.y - 32 * density) - infoWindow.getMeasuredHeight();
                infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : markers) {
                PointF point = toScreen(marker.getPosition());
                Bitmap icon = marker.icon(getContext());
                if (icon != null) {
                    canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), paint);
                } else {
                    paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                    canvas.drawCircle(point.x, point.y - 12 * density, 10 * density, paint);
                }
            }
        }
    }
}
