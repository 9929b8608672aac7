/*
 * Shows stops as clustered markers on a Google map and loads more stops around wherever the camera
 * stops. The child map fragment reports readiness asynchronously. onMapReady then wires the
 * cluster manager and listeners and starts location updates, and the first fix moves the camera
 * once. Each camera stop at zoom 14 or more asks the activity-scoped StopViewModel for stops in
 * the visible circle. Its LiveData feeds displayMarkers, which adds only stops not yet shown.
 * displayedMarkers links an opened info window back to its BusStop so stop times can be shown for
 * it.
 */
package com.dorvitra.busapp.fragment;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.ClusterManager;
import com.dorvitra.busapp.R;
import com.dorvitra.busapp.StopHelper;
import com.dorvitra.busapp.adapter.CustomInfoWindowAdapter;
import com.dorvitra.busapp.callback.NavigationInterface;
import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.data.model.stop.Stops;
import com.dorvitra.busapp.data.vm.LocationViewModel;
import com.dorvitra.busapp.data.vm.StopViewModel;
import com.dorvitra.busapp.map.MapIconRenderer;
import com.dorvitra.busapp.map.StopClusterItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Show a google map with markers of stops
 */

public class MapFragment extends CoreFragment implements GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    /**
     * Zoom used when the camera first jumps to the device location; it is above MIN_ZOOM, so that
     * first camera stop already loads stops.
     */
    private static final float DEFAULT_ZOOM = 15f;
    private static final String TAG = "MapFragment";
    /**
     * Below this zoom onCameraIdle shows a hint to zoom in instead of loading stops.
     */
    private float MIN_ZOOM = 14f;
    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private ClusterManager<StopClusterItem> mClusterManager;
    LocationViewModel locationViewModel;
    private ProgressBar progressBar;
    private StopViewModel stopViewModel;
    private View view;
    private Observer<Stops> stopViewModelObserver;
    private NavigationInterface navigationInterface;
    /**
     * Set by setupMap so the my-location layer is enabled and the camera moved only once per
     * fragment instance.
     */
    private boolean isMapSetup = false;
    /**
     * Stops already given to the cluster manager, keyed by stop ID; it filters repeats from later
     * loads and is how an info window click finds its BusStop.
     */
    private Map<String, BusStop> displayedMarkers = new HashMap<>();

    /**
     * Adds the stops not yet shown and reclusters; before onMapReady has built the cluster manager
     * the call returns at once and the stops are not queued.
     */
    private void displayMarkers(List<BusStop> newMarkers) {
        if (mClusterManager == null) return;
        // The cap is checked before adding, so the count can pass 100 by one batch: with 95 shown
        // and 10 new, 105 are kept; the next call clears all markers and StopHelper's bounds list,
        // then adds only its own batch.
        if (!displayedMarkers.isEmpty() && displayedMarkers.size() >= 100) {
            displayedMarkers.clear();
            StopHelper.Companion.getInstance().clearBoundsList();
            mClusterManager.clearItems();
        }

        for (BusStop busStop : newMarkers) {
            if (!displayedMarkers.containsKey(busStop.stopID)) {
                mClusterManager.addItem(new StopClusterItem(busStop.stopLatitude, busStop.stopLongitude, busStop.stopName, busStop.stopID));
                displayedMarkers.put(busStop.stopID, busStop);
            }
        }
        updateUI();
    }

    /**
     * Does nothing before initStopViewModel has run; results come back through the LiveData
     * observer, not as a return value.
     */
    private void getStops(String boundsString) {
        if (stopViewModel != null) {
            stopViewModel.getStops(boundsString);
        }
    }

    //  region initStopViewModel

    private void initStopViewModel() {
        // Scoped to the activity, so stops loaded earlier survive this fragment's view being
        // recreated.
        stopViewModel = ViewModelProviders.of(getMainActivity()).get(StopViewModel.class);

        // Shows stops already held from an earlier load at once; if the observer delivers the same
        // list later, displayedMarkers skips the repeats.
        if (stopViewModel.getStopInBoundsData().getValue() != null && stopViewModel.getStopInBoundsData().getValue().stopList != null && !stopViewModel.getStopInBoundsData().getValue().stopList.isEmpty()) {
            displayMarkers(stopViewModel.getStopInBoundsData().getValue().stopList);
        }

        stopViewModelObserver = new Observer<Stops>() {
            @Override
            public void onChanged(@Nullable Stops stops) {
                if (stops != null) {
                    // Each delivery carries the whole list; displayMarkers adds only stop IDs it
                    // has not seen.
                    displayMarkers(stopViewModel.getStopInBoundsData().getValue().stopList);
                }
            }
        };
        // Bound to the view's lifecycle, so deliveries stop when the view is destroyed.
        stopViewModel.getStopInBoundsData().observe(getViewLifecycleOwner(), stopViewModelObserver);
    }
    //endregion

    public static MapFragment newInstance(NavigationInterface navigationInterface) {
        MapFragment fragment = new MapFragment();
        // Kept in a field; onInfoWindowClick falls back to the activity when it is null.
        fragment.navigationInterface = navigationInterface;
        return fragment;
    }

    //region setupLocationUpdates

    private void setupLocationUpdates() {
        locationViewModel = ViewModelProviders.of(getMainActivity()).get(LocationViewModel.class);
        // Only the first non-null location is used: the observer removes itself before calling
        // setupMap.
        Observer<Location> observer = new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                if (location != null) {
                    locationViewModel.getMyLocation().removeObserver(this);
                    setupMap(location);
                }
            }
        };
        // Owned by the activity, so the observer lives until it removes itself on the first fix,
        // not only as long as this view.
        locationViewModel.getMyLocation().observe(getMainActivity(), observer);
        try {
            // Called from onMapReady, so mMap is set here; without permission the my-location
            // layer and button are turned off and permission is requested.
            if (!getMainActivity().isLocationPermissionGranted()) {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                getMainActivity().getLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }
    //endregion

    //region updateUI

    private void updateUI() {
        // Posted to the UI thread because view and map changes must happen there; it ends the
        // progress shown by onCameraIdle.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                mClusterManager.cluster();
            }
        });
    }

    //endregion

    //region Map Handlers

    @Override
    public void onCameraIdle() {
        // Nothing is reclustered or loaded while location permission is missing.
        if (getMainActivity().isLocationPermissionGranted()) {
            if (mClusterManager != null) {
                // Reclusters for the new zoom before any load.
                mClusterManager.cluster();
            }
            if (mMap.getCameraPosition().zoom >= MIN_ZOOM) {

                VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
                LatLngBounds bounds = visibleRegion.latLngBounds;
                // The request is one string built by StopHelper from the centre of the visible
                // bounds and a radius it computes from the visible region.
                getStops(StopHelper.Companion.getInstance().getBoundsString(bounds.getCenter().latitude, bounds.getCenter().longitude, StopHelper.Companion.getInstance().calculateVisibleRadius(mMap.getProjection().getVisibleRegion())));
                // Hidden again by updateUI once displayMarkers receives stops.
                progressBar.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity(), "Zoom in for more stops", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated, so the map is requested
        // and the progress bar set up only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_map, container, false);
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // onMapReady is called later, once the map is ready.
            mapFragment.getMapAsync(this);
            progressBar = view.findViewById(R.id.progress);
            progressBar.setIndeterminate(true);
            if (!getMainActivity().isLocationPermissionGranted()) {
                this.getMainActivity().getLocationPermission();
            }
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (getMainActivity() != null) {
            getMainActivity().logSelectionEvent("Map Fragment", marker.getTitle());
        }
        // The marker's snippet is looked up among displayed stop IDs; only a match opens stop
        // times.
        if (displayedMarkers.get(marker.getSnippet()) != null) {
            if (navigationInterface == null) {
                navigationInterface = getMainActivity();
            }
            if (navigationInterface != null) {
                navigationInterface.showStopTimesFragment(displayedMarkers.get(marker.getSnippet()));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mClusterManager = new ClusterManager<>(getActivity(), mMap);
        MapIconRenderer stopMarkerRenderer = new MapIconRenderer(getActivity().getApplicationContext(), mMap, mClusterManager);
        mClusterManager.setRenderer(stopMarkerRenderer);
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);

        // Camera idle events go to onCameraIdle, which calls cluster itself before loading.
        mMap.setOnCameraIdleListener(this);
        mMap.setOnInfoWindowClickListener(this);
        // Info window clicks and contents for clustered markers go through the cluster manager's
        // marker collection, and the map hands its info windows to the cluster's marker manager.
        mClusterManager.getMarkerCollection().setOnInfoWindowClickListener(this);
        CustomInfoWindowAdapter customInfoWindowAdapter = new CustomInfoWindowAdapter(getMainActivity());
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(customInfoWindowAdapter);
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        // Started only here because its permission branch uses mMap.
        setupLocationUpdates();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default marker click handling.
        return false;
    }

    //endregion

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // May run before onMapReady; in that case markers appear only once the cluster manager
        // exists and new stops arrive.
        initStopViewModel();
    }

    @SuppressLint("MissingPermission")
    public void setupMap(Location location) {
        // Runs once per fragment instance; later calls are ignored.
        if (!isMapSetup) {
            isMapSetup = true;
            // The lint warning is suppressed here; this method makes no permission check of its
            // own.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            if (location != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM));
            } else {
                // With no location, a device location is requested instead of moving the camera.
                locationViewModel.getDeviceLocation();
            }
        }
    }
}
