/*
 * Shows the upcoming departures for one bus stop in a list, backed by an activity-scoped
 * StopTimesViewModel whose LiveData holds a map keyed by stop ID. onViewCreated and
 * fragmentDisplayed show the loading view, attach the observer and request the stop;
 * fragmentHidden detaches the observer. Results pass from the observer through updateUI and
 * displayResults on the UI thread. They then fill the adapter, scroll to the next undeparted row
 * and may start a one-time onboarding walkthrough. A progress bar counts from 0 to 100 over nine
 * seconds and restarts on each new result. The favourite button opens the save dialog, which calls
 * back into onFavouriteSaved.
 */
package com.dorvitra.busapp.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorvitra.busapp.MainViewController;
import com.dorvitra.busapp.R;
import com.dorvitra.busapp.adapter.StopTimeAdapter;
import com.dorvitra.busapp.callback.StopTimeSelectedInterface;
import com.dorvitra.busapp.common.ErrorType;
import com.dorvitra.busapp.common.callback.IBoolCallback;
import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.data.model.stoptime.StopTime;
import com.dorvitra.busapp.data.model.stoptime.StopTimes;
import com.dorvitra.busapp.data.vm.StopTimesViewModel;
import com.dorvitra.busapp.helper.SharedPreferenceHelper;
import com.dorvitra.busapp.helper.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import org.jetbrains.annotations.NotNull;

public class StopTimesFragment extends CoreFragment implements StopTimeSelectedInterface,
                                                               NewFavouriteFragment.NewFavouriteInterface {

    private View view;
    private RecyclerView recyclerViewStopTimes;
    private ImageButton buttonBack;

    /**
     * Set only by newInstance and not stored in arguments. An instance the system recreates has it
     * null, and the null checks then skip loading.
     */
    private BusStop busStop;

    private StopTimesViewModel stopTimesViewModel;
    private FloatingActionButton fabAddFavourite;
    private StopTimeAdapter stopTimesAdapter;
    private View errorView;
    /**
     * Set by fragmentDisplayed and fragmentHidden. While true, displayResults drops incoming
     * results.
     */
    private boolean isFragmentHidden = false;
    private LinearLayoutManagerWithSmoothScroller layoutManager;
    private ProgressBar progressBar;
    private ProgressBar progressViewLoading;
    private ObjectAnimator animation;

    /**
     * Created once and reused, so fragmentHidden removes the same instance that
     * initStopTimesViewModel registered.
     */
    private Observer<HashMap<String, StopTimes>> stopTimesObserver;


    private void backPressed(){
        getActivity().onBackPressed();
    }

    /**
     * A null or empty list shows the NO_STOPS error view instead of the list. Otherwise the
     * adapter is filled before scrolling and onboarding, because both read the adapter's data.
     */
    private void displayResults(final List<StopTime> stopTimes){

        if(isFragmentHidden || getActivity() == null){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stopTimes == null || stopTimes.isEmpty()) {
                    showErrorView(ErrorType.NO_STOPS);
                    return;
                }

                showMainView();
                stopTimesAdapter.updateData(stopTimes);
                scrollToShowNextArrivals();
                startOnboarding();
            }
        });
    }

    private void hideErrorView(){
        errorView.setVisibility(View.GONE);
    }

    /**
     * The view model is scoped to the activity, so a map already fetched for this stop is shown at
     * once by updateUIAfterNullCheck before the fresh request is made.
     */
    private void initStopTimesViewModel(){

        startCountDownProgress();

        stopTimesViewModel =
                ViewModelProviders.of(getMainActivity()).get(StopTimesViewModel.class);

        updateUIAfterNullCheck();

        if(stopTimesObserver == null){
            stopTimesObserver = new Observer<HashMap<String, StopTimes>>() {
                @Override
                public void onChanged(HashMap<String, StopTimes> stringStopTimesHashMap) {
                    // The map can hold other stops' entries, so changes without this stop's key
                    // are ignored. A key mapped to null is passed on as null, which leads to the
                    // error view.
                    if(stringStopTimesHashMap != null && stringStopTimesHashMap.containsKey(busStop.stopID)) {

                        if(stringStopTimesHashMap.get(busStop.stopID) != null){
                            startCountDownProgress();

                            if(!SharedPreferenceHelper.showPastTrips(getMainActivity())) {
                                // This trims the StopTimes object held inside the view model's
                                // map, so the stored data loses its past trips as well.
                                stringStopTimesHashMap.get(busStop.stopID).removeOldResults();
                            }

                            updateUI(stringStopTimesHashMap.get(busStop.stopID));
                        } else {
                            updateUI(null);
                        }
                    }
                }
            };
        }

        // The fragment is the lifecycle owner, so LiveData stops delivering once the fragment is
        // destroyed. The explicit removal in fragmentHidden covers the hidden-but-alive case.
        stopTimesViewModel.getStopTimesData().observe(this, stopTimesObserver);

        stopTimesViewModel.get(busStop.stopID);
    }

    public static StopTimesFragment newInstance(BusStop busStop){
        StopTimesFragment fragment = new StopTimesFragment();
        fragment.busStop = busStop;
        return fragment;
    }

    /**
     * The first row whose hasDeparted is false is the target, and the loop stops there. If every
     * row has departed, nothing scrolls.
     */
    private void scrollToShowNextArrivals(){

        if(recyclerViewStopTimes == null){
            return;
        }

        for(int i = 0; i<stopTimesAdapter.getData().size(); i++) {
            if(!stopTimesAdapter.getData().get(i).hasDeparted()){
                final int index = i;
                // The 200 ms delay lets the list lay out the new data first. It only scrolls
                // forward. With rows 0 to 3 departed and row 0 the first fully visible, it scrolls
                // until row 4 snaps to the top. If row 6 is already the first fully visible, it
                // does not scroll.
                recyclerViewStopTimes.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(recyclerViewStopTimes != null && layoutManager != null &&
                                layoutManager.findFirstCompletelyVisibleItemPosition() < index) {
                            recyclerViewStopTimes.smoothScrollToPosition(index);
                        }
                    }
                }, 200);
                break;
            }
        }
    }

    /**
     * Delegates to the CoreFragment overload, then hides the loading spinner, the list and the
     * favourite button.
     */
    private void showErrorView(ErrorType errorType){
        showErrorView(errorView, errorType);

        progressViewLoading.setVisibility(View.GONE);
        recyclerViewStopTimes.setVisibility(View.GONE);
        fabAddFavourite.hide();
    }

    private void showLoadingView(){
        progressViewLoading.setVisibility(View.VISIBLE);
        recyclerViewStopTimes.setVisibility(View.GONE);
        hideErrorView();
    }

    private void showMainView(){
        hideErrorView();
        showOrHideFavouriteButton();
        progressViewLoading.setVisibility(View.GONE);
        recyclerViewStopTimes.setVisibility(View.VISIBLE);
    }

    /**
     * The button is shown only when the stop is not already a favourite. The check is
     * asynchronous, so the callback first makes sure the fragment is still attached.
     */
    private void showOrHideFavouriteButton(){
        if(busStop == null || getActivity() == null || !isVisible() || getViewController() == null){
            toggleFavouriteButton(false);
        } else {

            getViewController().hasFavourite(busStop.stopID, new IBoolCallback() {
                @Override
                public void onEvent(boolean hasFavourite) {
                    if(!isAdded() || getActivity() == null){
                        return;
                    }
                    toggleFavouriteButton(!hasFavourite);
                }
            });
        }
    }

    /**
     * Cancelling first makes each call restart the bar from 0 rather than leaving a running
     * animation untouched.
     */
    private void startCountDownProgress(){
        animation.cancel();
        progressBar.setVisibility(View.VISIBLE);
        animation.start();
    }

    /**
     * Runs at most once per onboarding key. It waits for the next layout pass so that
     * findViewByPosition can return a laid-out row view.
     */
    private void startOnboarding() {

        if(getViewController() == null ||
                getViewController().didShowOnboarding(MainViewController.Onboarding.StopTimes2)){
            return;
        }

        recyclerViewStopTimes.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                // The key is marked shown and the listener removed before building the views, so a
                // later layout pass cannot start the walkthrough again.
                getViewController().setOnboardingShown(MainViewController.Onboarding.StopTimes2);
                recyclerViewStopTimes.removeOnLayoutChangeListener(this);
                StopTime stopTime = null;
                int i = 0;

                // Picks the first row with real-time data, and i counts to its index. If no row
                // has real-time data, row 0 is used. displayResults calls this only with a
                // non-empty list, so row 0 exists.
                for (StopTime s : stopTimesAdapter.getData()) {
                    if (s.hasRealTime()) {
                        stopTime = s;
                        break;
                    }
                    i++;
                }

                if (stopTime == null) {
                    stopTime = stopTimesAdapter.getData().get(0);
                    i = 0;
                }

                String arrivalText = stopTime.getMinutesToArrivalText(getMainActivity());

                // Prefixes "in " unless the text equals the localised "now" string, giving
                // phrasing such as "in 5 min" or "now".
                if(!arrivalText.equals(getActivity().getString(R.string.now))){
                    arrivalText = "in " + arrivalText;
                }

                String text = "\n\n\nThe " +
                        stopTime.routeShortName +
                        " bus which \nwas scheduled for " +
                        TimeHelper.convert24HourFormatTo12(stopTime.arrivalTime) +
                        " \nwill be here " +
                        arrivalText +
                        " \nand is running " +
                        TimeHelper.getDelayText(getMainActivity(), stopTime.delay) +
                        " \n\nTap on a row to see the route \nand follow the bus on the map";

                FancyShowCaseView firstView = new FancyShowCaseView
                        .Builder(getActivity())
                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                        .focusOn(layoutManager.findViewByPosition(i))
                        .roundRectRadius(5)
                        .title(text)
                        .titleSize(24, TypedValue.COMPLEX_UNIT_DIP)
                        .build();

                FancyShowCaseView secondView = new FancyShowCaseView
                        .Builder(getActivity())
                        .focusOn(fabAddFavourite)
                        .title(getString(R.string.onboarding_message_save_fave))
                        .build();

                // The queue shows the highlighted row first, then the favourite button.
                new FancyShowCaseQueue()
                        .add(firstView)
                        .add(secondView)
                        .show();
            }
        });
    }

    private void toggleFavouriteButton(boolean enable){
        if(enable){
            fabAddFavourite.show();
        } else {
            fabAddFavourite.hide();
        }
    }

    /**
     * A null or empty result logs a no-response event for this stop, then passes null on, which
     * displayResults turns into the error view.
     */
    private void updateUI(final StopTimes stopTimesResult){

        if(getActivity() == null){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<StopTime> stopTimes = null;

                if(stopTimesResult == null || stopTimesResult.stopTimes.isEmpty()) {
                    if(getMainActivity() != null) {
                        getMainActivity().logNoResponse("StopTimes", busStop.stopID);
                    }
                } else {
                    stopTimes = stopTimesResult.stopTimes;
                }

                displayResults(stopTimes);
            }
        });

    }

    /**
     * Only a cached, non-empty list for this stop is shown here. Otherwise the loading view stays
     * until the observer delivers data.
     */
    private void updateUIAfterNullCheck(){
        if(stopTimesViewModel.getStopTimesData().getValue() != null &&
                stopTimesViewModel.getStopTimesData().getValue().get(busStop.stopID) != null &&
                stopTimesViewModel.getStopTimesData().getValue().get(busStop.stopID).stopTimes != null &&
                !stopTimesViewModel.getStopTimesData().getValue().get(busStop.stopID).stopTimes.isEmpty()) {
            updateUI(stopTimesViewModel.getStopTimesData().getValue().get(busStop.stopID));
        }
    }


    @Override
    public void fragmentDisplayed() {
        super.fragmentDisplayed();

        isFragmentHidden = false;

        if(busStop != null) {
            showLoadingView();
            initStopTimesViewModel();
        }
    }

    @Override
    public void fragmentHidden() {
        super.fragmentHidden();
        isFragmentHidden = true;

        if(stopTimesViewModel != null){
            stopTimesViewModel.getStopTimesData().removeObserver(stopTimesObserver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_stop_times,
                container, false);

        recyclerViewStopTimes = view.findViewById(R.id.recyclerView_stop_times);
        fabAddFavourite = view.findViewById(R.id.fabAddFavourite);
        buttonBack = view.findViewById(R.id.button_back);
        errorView = view.findViewById(R.id.errorViewContainer);

        AdView adView = view.findViewById(R.id.adView);
        getViewController().loadAdView(adView);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        getMainActivity().setSupportActionBar(toolbar);

        progressViewLoading = view.findViewById(R.id.progress_loading);
        progressBar = view.findViewById(R.id.progress);
        // Animates the bar's progress property from 0 to 100 at a constant rate over 9000 ms.
        // startCountDownProgress restarts it on each result.
        animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        animation.setDuration(9000);
        animation.setInterpolator(new LinearInterpolator());

        fabAddFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(busStop != null) {
                    saveToFavourites(CoreFragment.FavouriteType.STOP, StopTimesFragment.this, busStop);
                }
            }
        });

        // Setting a click listener makes the error view clickable, so taps on it are consumed and
        // do not reach the views beneath.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });

        addRecyclerviewDecoration(recyclerViewStopTimes);

        // Starts with an empty list. displayResults fills it through updateData.
        stopTimesAdapter = new StopTimeAdapter(new ArrayList<StopTime>(), getMainActivity(), this);
        recyclerViewStopTimes.setAdapter(stopTimesAdapter);

        layoutManager =  new StopTimesFragment.LinearLayoutManagerWithSmoothScroller(getMainActivity());

        recyclerViewStopTimes.setLayoutManager(layoutManager);

        return view;
    }

    /**
     * Called by NewFavouriteFragment on the main thread once the stop is saved.
     */
    @Override
    public void onFavouriteSaved() {
        if(getActivity() == null){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideFavouriteButton();
                Toast.makeText(getActivity(),
                        getString(R.string.saved), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStopTimeSelected(@NotNull StopTime stopTime) {
        if (busStop != null){
            getMainActivity().showRouteFragment(stopTime, busStop);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(busStop != null) {
            showLoadingView();
            initStopTimesViewModel();
        }
    }

    /**
     * Overrides smooth scrolling so the target row is aligned with the top of the list, instead of
     * the default scroll that only brings it into view.
     */
    public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

        public LinearLayoutManagerWithSmoothScroller(Context context) {
            super(context, VERTICAL, false);
        }

        public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class TopSnappedSmoothScroller extends LinearSmoothScroller {
            public TopSnappedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the outer layout manager so the scroller knows which direction to
                // move for rows not yet laid out.
                return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START places the target row's top edge at the top of the list when
                // scrolling ends.
                return SNAP_TO_START;
            }
        }
    }
}
