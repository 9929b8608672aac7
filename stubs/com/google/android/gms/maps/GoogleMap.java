// Stand-in for the Google Maps SDK (a renderer that cannot run here). A plain renderer: the camera
// (target, zoom) moves at once on moveCamera/animateCamera and then fires camera-idle; markers are
// image views placed by Web Mercator, polylines are drawn as lines on a plain background. A tap on
// a marker runs the marker-click listener and, unless it consumed the tap, opens the info window
// from the InfoWindowAdapter; a tap on that window runs the info-window-click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap implements Marker.Host {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MapSurface surface;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, ImageView> markers = new LinkedHashMap<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), Projection.MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(Context context) {
        surface = new MapSurface(context);
    }

    View getView() {
        return surface;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int width = surface.getWidth();
        int height = surface.getHeight();
        if (width == 0 || height == 0) {
            width = surface.getResources().getDisplayMetrics().widthPixels;
            height = surface.getResources().getDisplayMetrics().heightPixels;
        }
        return new Projection(camera, width, height, surface.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored, so no location dot is drawn and no permission is checked; the
        // real map throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(getProjection());
        surface.placeAll();
        mainHandler.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        ImageView view = new ImageView(surface.getContext());
        if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
            view.setImageBitmap(marker.getIcon().getBitmap());
        } else {
            // A marker without an icon gets a small red dot rather than the real map's default red
            // pin.
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.setIntrinsicWidth(24);
            dot.setIntrinsicHeight(24);
            dot.getPaint().setColor(Color.RED);
            view.setImageDrawable(dot);
        }
        view.setContentDescription(marker.getTitle());
        view.setZ(marker.getZIndex());
        view.setOnClickListener(v -> markerTapped(marker));
        markers.put(marker, view);
        surface.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        surface.place(marker, view);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        surface.invalidate();
        return polyline;
    }

    public void clear() {
        for (ImageView view : markers.values()) {
            surface.removeView(view);
        }
        markers.clear();
        polylines.clear();
        closeInfoWindow();
        surface.invalidate();
    }

    @Override
    public void markerChanged(Marker marker) {
        ImageView view = markers.get(marker);
        if (view != null) {
            surface.place(marker, view);
        }
    }

    @Override
    public void markerRemoved(Marker marker) {
        ImageView view = markers.remove(marker);
        if (view != null) {
            surface.removeView(view);
        }
        if (marker == infoWindowMarker) {
            closeInfoWindow();
        }
    }

    private void markerTapped(final Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        // Unlike the real map, a tap that no listener consumed does not move the camera onto the
        // marker; it only opens the info window.
        closeInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // Views from getInfoContents become the whole window here, without the default
                // frame that the real map puts around them.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // A marker without a title still gets a window here; the real default window appears only
        // when the marker has a title.
        if (window == null) {
            TextView title = new TextView(surface.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(Color.WHITE);
            title.setTextColor(Color.BLACK);
            window = title;
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = window;
        infoWindowMarker = marker;
        window.setZ(1000);
        // The window is a live view in the layout, while the real map draws it as a flat image, so
        // here views inside it can take clicks of their own.
        surface.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        surface.place(marker, window);
    }

    private void closeInfoWindow() {
        if (infoWindow != null) {
            surface.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    /** The map's view: a plain background, the polylines, and a view for each marker. */
    private final class MapSurface extends FrameLayout {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapSurface(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
            linePaint.setStyle(Paint.Style.STROKE);
        }

        void place(Marker marker, View view) {
            Point point = getProjection().toScreenLocation(marker.getPosition());
            view.setTranslationX(point.x - view.getMeasuredWidth() / 2f);
            view.setTranslationY(point.y - view.getMeasuredHeight());
        }

        void placeAll() {
            for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
                place(entry.getKey(), entry.getValue());
            }
            if (infoWindow != null) {
                place(infoWindowMarker, infoWindow);
            }
            invalidate();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            placeAll();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Projection projection = getProjection();
            for (Polyline polyline : polylines) {
                linePaint.setColor(polyline.getColor());
                linePaint.setStrokeWidth(polyline.getWidth());
                Point previous = null;
                for (LatLng point : polyline.getPoints()) {
                    Point current = projection.toScreenLocation(point);
                    if (previous != null) {
                        canvas.drawLine(previous.x, previous.y, current.x, current.y, linePaint);
                    }
                    previous = current;
                }
            }
        }
    }
}
