/*
 * Shows a card listing stops near the device, with loading, error and enable-location states.
 * Location fixes from the activity-scoped LocationViewModel trigger refreshData, which asks the
 * StopViewModel for stops in bounds around that point. The results reach foundStops, which passes
 * the last location to the stops and fills the adapter. Every showLoading starts a timed retry
 * chain that re-requests the location up to three times while isWaiting stays set, then shows the
 * list or the error. isWaiting, retryCount and mStopList are shared between these paths, and view
 * changes are posted to the UI thread.
 */
package com.dorvitra.busapp.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.R;
import com.dorvitra.busapp.adapter.NearbyStopCardAdapter;
import com.dorvitra.busapp.callback.HomeCardInterface;
import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.data.model.stop.Stops;
import com.dorvitra.busapp.data.vm.LocationViewModel;
import com.dorvitra.busapp.data.vm.StopViewModel;
import com.dorvitra.busapp.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class NearbyStopCard extends CoreFragment {

    /**
     * Show a nearby stop card view
     */

    private HomeCardInterface homeCardInterface;

    private Observer<Stops> observer;

    private LocationViewModel locationViewModel;

    private TextView textError;
    private ImageView refresh;
    private RotateAnimation rotateAnimation;
    private ProgressBar progress;
    private NearbyStopCardAdapter mAdapter;
    private StopViewModel viewModel;
    private RecyclerView recyclerView;
    public View view;
    /**
     * True while stops are awaited. It is set by showLoading and by each request, and cleared when
     * foundStops gets stops with a known location or when the enable-location view is shown. The
     * retry chain acts only while it is true.
     */
    private boolean isWaiting = false;
    /**
     * Latest stops given to the adapter; a null result keeps the previous list.
     */
    private List<BusStop> mStopList = new ArrayList<>();
    /**
     * Last location received; foundStops drops results while it is null.
     */
    private Location mLastLocation;
    private ImageView imageViewEnableLocation;

    // region private Methods

    private void checkLocationData() {
        // Uses a location the ViewModel already holds, so a refresh does not wait for a new fix.
        if (locationViewModel != null && locationViewModel.getMyLocation().getValue() != null) {
            mLastLocation = locationViewModel.getMyLocation().getValue();
            refreshData(mLastLocation);
        }
    }

    private void enableLocationClicked() {
        if (getMainActivity() != null) {
            // If neither GPS nor network location is on, the settings dialog is shown and
            // permission is not requested.
            if (!showLocationDialog()) {
                getMainActivity().getLocationPermission();
            }
        }
    }

    private void getVisibleStopsInBound(String bounds) {
        // Marks the card as waiting before the request, so the retry chain keeps running until
        // foundStops clears the flag.
        isWaiting = true;
        viewModel.getNearbyStops(bounds);
    }

    /**
     * Shows the list, re-enables refresh and stops the rotation started by showLoading.
     */
    private void hideLoading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    textError.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                    imageViewEnableLocation.setVisibility(View.GONE);
                    refresh.setClickable(true);
                    refresh.clearAnimation();
                }
            });
        }
    }

    /**
     * Each call sleeps 2000 ms on a new background thread, then checks isWaiting on the UI thread.
     * From retryCount 0 this gives retries at 2, 4 and 6 s, each requesting a new device location.
     * At 8 s it shows the list or the error and resets retryCount to 0. retryCount is shared, so
     * chains started by several showLoading calls count together.
     */
    private void hideLoadingAfterWait() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                long delay = 2000;

                SystemClock.sleep(delay);
                // The fragment may be detached by then; the check skips the UI work.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once stops arrive or the enable-location view is shown, the chain
                            // ends without changing the view.
                            if (isWaiting) {
                                if (retryCount < 3) {
                                    retryCount++;
                                    locationViewModel.getDeviceLocation();
                                    hideLoadingAfterWait();
                                } else if (mAdapter.data.size() == 0) {
                                    retryCount = 0;
                                    showError();
                                } else {
                                    retryCount = 0;
                                    hideLoading();
                                }
                            }
                        }
                    });

                }
            }
        }).start();
    }

    private void initAdapter() {
        // The adapter is only created when a callback was given to newInstance.
        if (homeCardInterface != null) {
            mAdapter = new NearbyStopCardAdapter(mStopList, homeCardInterface);
            recyclerView.setAdapter(mAdapter);
        }
    }
    //endregion

    //region initStopViewModel

    private void initStopViewModel() {
        // Shared with the activity, so it can hold results requested before this view existed.
        viewModel = ViewModelProviders.of(getMainActivity()).get(StopViewModel.class);

        observer = new Observer<Stops>() {
            @Override
            public void onChanged(@Nullable Stops stops) {
                foundStops(stops);
            }
        };
        // Every delivery goes through foundStops, including a null value.
        viewModel.getNearbyStopsData().observe(getViewLifecycleOwner(), observer);
    }

    // endregion initStopViewModel

    public static Fragment newInstance(HomeCardInterface homeCardInterface) {
        NearbyStopCard nearbyStopCard = new NearbyStopCard();
        nearbyStopCard.homeCardInterface = homeCardInterface;
        return nearbyStopCard;
    }

    /**
     * Retries done by the running wait chain, from 0 to 3; reset to 0 when the chain ends.
     */
    private int retryCount = 0;

    /**
     * Always shows loading first. With a location, stops are requested around it. With none and no
     * permission, the enable-location view replaces loading and the wait ends, so the retry chain
     * does not replace that view. With none but permission granted, loading lasts until the retry
     * chain ends.
     */
    private void refreshData(Location location) {
        showLoading();
        if (getMainActivity() != null && location != null) {
            // If no bounds string is produced, nothing is requested and loading lasts until the
            // retry chain ends.
            String bounds = StringHelper.generateBoundsString(location.getLatitude(), location.getLongitude());
            if (bounds != null) {
                getVisibleStopsInBound(bounds);
            }
        } else if (getMainActivity() != null && !getMainActivity().isLocationPermissionGranted()) {
            // show update location view
            isWaiting = false;
            showEnableLocationView();
        }

    }

    private void setupLocationViewModel() {
        // This observer refreshes on every location change, including null, where refreshData
        // takes its no-location branch.
        locationViewModel = ViewModelProviders.of(getMainActivity()).get(LocationViewModel.class);
        Observer<Location> observer = new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                mLastLocation = location;
                refreshData(mLastLocation);
            }
        };
        // Tied to the view, so a recreated view does not leave earlier observers behind.
        locationViewModel.getMyLocation().observe(getViewLifecycleOwner(), observer);
        // Handles a location already held when the view is created.
        checkLocationData();
    }

    /**
     * Replaces every other state with the enable-location image.
     */
    private void showEnableLocationView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageViewEnableLocation.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    textError.setVisibility(View.GONE);
                    refresh.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Keeps refresh clickable so the user can retry; the list's visibility is left as it was.
     */
    private void showError() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textError.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                    refresh.setClickable(true);
                    imageViewEnableLocation.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sets isWaiting and starts a new retry chain before switching the view, so every loading
     * state later ends in the list, the error or another retry.
     */
    private void showLoading() {
        isWaiting = true;
        hideLoadingAfterWait();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                    // The rotation comes from onCreateView; hideLoading clears it.
                    refresh.setAnimation(rotateAnimation);
                    textError.setVisibility(View.GONE);
                    imageViewEnableLocation.setVisibility(View.GONE);
                    refresh.setClickable(false);
                }
            });
        }
    }

    /**
     * Returns true only when the dialog was shown, which happens when both the GPS and the network
     * provider are off; a provider whose check throws counts as off.
     */
    private boolean showLocationDialog() {

        LocationManager lm = (LocationManager) getMainActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }
        if (gps_enabled || network_enabled) {
            return false;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getMainActivity());
        dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
        dialog.setPositiveButton(getResources().getString(R.string.open_location_settings),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogPaneShown, int which) {
                        // Opens the system location settings screen.
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getMainActivity().startActivity(myIntent);
                    }
                });
        dialog.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
        return true;

    }

    /**
     * Runs only while the fragment is added. A null result keeps the previous list, so an earlier
     * list is shown again; an empty list ends in the error state.
     */
    private void updateAdapterData(Stops stops) {
        if (mStopList == null) {
            mStopList = new ArrayList<>();
        }
        if (isAdded()) {
            if (stops != null && stops.stopList != null) {
                mStopList = stops.stopList;
            }
            mAdapter.updateData(mStopList);

            if (!mStopList.isEmpty()) {
                hideLoading();
            } else {
                showError();
            }
        }
    }

    private void updateUI(Stops stops) {
        // hideLoading runs first, then updateAdapterData may switch to the error view when the
        // list is empty.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                updateAdapterData(stops);
            }
        });
    }
    // endregion

    // region public methods

    public void foundStops(Stops stopsData) {
        // Stops are used only with a known last location. Otherwise they become null and the
        // previous list is kept, while isWaiting stays set so the retry chain continues.
        if (stopsData != null && mLastLocation != null) {
            isWaiting = false;
            stopsData.setDistanceToValues(mLastLocation);
        } else {
            stopsData = null;
        }
        updateUI(stopsData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and reused, so listeners and the adapter
        // are set up once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_nearby_stop_card, container,
                    false);
            recyclerView = view.findViewById(R.id.recyclerView_recent_stop_times);
            progress = view.findViewById(R.id.progress_loading);
            refresh = view.findViewById(R.id.refresh);
            textError = view.findViewById(R.id.text_error);
            imageViewEnableLocation = view.findViewById(R.id.image_enable_location);
            LinearLayoutManager linearLayoutManager
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            addRecyclerviewDecoration(recyclerView);
            initAdapter();

            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getMainActivity() != null) {
                        showLoading();
                        // Requests a new fix and reloads at once from the location already held.
                        locationViewModel.getDeviceLocation();
                        checkLocationData();
                    }
                }
            });
            imageViewEnableLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableLocationClicked();
                }
            });
        }
        // create the rotation animation for reload
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Repeat count 2 gives three full turns of 1000 ms, about 3 seconds of rotation each time
        // loading starts.
        rotateAnimation.setRepeatCount(2);
        rotateAnimation.setDuration(1000);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts loading and a new retry chain; the list or the error returns when
        // stops arrive or the chain ends.
        showLoading();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("OnViewCreated", "called OnViewCreated");
        // The stop observer is registered before the location setup, whose refresh requests stops.
        initStopViewModel();
        setupLocationViewModel();
    }

    public void updateInterface(MainFragment interfaceData) {
        // An adapter that already exists gets the new callback; initAdapter is not rerun here.
        this.homeCardInterface = interfaceData;

        if (mAdapter != null) {
            mAdapter.updateInterface(this.homeCardInterface);
        }
    }

    //endregion
}
