/*
 * Hosts the app's main screen and the services its fragments share. onCreate builds several
 * helpers: a navigation helper over two content containers and the bottom bar, a view controller,
 * a billing manager that reports into the controller's purchase listener, a websocket manager, and
 * a location view model that starts updates once fine and coarse location are both granted.
 * Fragments call back through the navigation, billing and settings interfaces to open stop times
 * and routes, save recent stops and routes, log analytics events, toggle preferences and launch
 * store, privacy and email intents. mLocationPermissionGranted is set by the permission check and
 * by the permission result, and a lazily built lifecycle registry receives resume and pause
 * events.
 */
package com.dorvitra.busapp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvitra.busapp.billing.BillingManager;
import com.dorvitra.busapp.billing.BillingProvider;
import com.dorvitra.busapp.callback.NavigationInterface;
import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.data.model.stoptime.StopTime;
import com.dorvitra.busapp.data.storage.RecentBusStop;
import com.dorvitra.busapp.data.storage.RecentRoute;
import com.dorvitra.busapp.data.vm.LocationViewModel;
import com.dorvitra.busapp.data.vm.WebSocketManager;
import com.dorvitra.busapp.fragment.PremiumFragment;
import com.dorvitra.busapp.helper.DBHelper;
import com.dorvitra.busapp.helper.NavigationHelper;
import com.dorvitra.busapp.helper.SharedPreferenceHelper;
import com.dorvitra.busapp.settings.SettingsInterface;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

public class MainActivity extends AppCompatActivity implements LifecycleOwner,
        BillingProvider, NavigationInterface, SettingsInterface {

    private static final String TAG = "MainActivity";
    /**
     * Built lazily by getLifecycle. onResume and onPause push events into it directly, which works
     * because onCreate has already called getLifecycle when adding the location observer.
     */
    private LifecycleRegistry lifecycleRegistry;

    /**
     * Public so fragments can reach the stop-times view model through it; onResume rebuilds it if
     * it is null.
     */
    public WebSocketManager websocketManager;
    private NavigationHelper navigationHelper;

    private BillingManager mBillingManager;
    private MainViewController mViewController;
    private FirebaseAnalytics mFirebaseAnalytics;

    private View connectionView;

    public MainViewController getViewController() {
        return mViewController;
    }

    /**
     * A null active network counts as offline, and the banner shows unless a network is connected
     * or connecting. connectionView is assigned in onCreate, so this must run after it.
     */
    public void checkNetworkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        connectionView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    /**
     * Each log method does nothing until onCreate has fetched the analytics instance. Here the
     * name and content type go into the standard SELECT_CONTENT event.
     */
    public void logSelectionEvent(String contentType, String name) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, contentType);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    /**
     * Custom no_response event; the failure text is stored under the itemId key.
     */
    public void logNoResponse(String request, String responseFailure) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("request", request);
            bundle.putString("itemId", responseFailure);
            mFirebaseAnalytics.logEvent("no_response", bundle);
        }
    }

    /**
     * The query is sent as the ITEM_ID of the standard SEARCH event.
     */
    public void logSearchEvent(String query) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, query);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        }
    }

    private LocationViewModel locationViewModel;
    /**
     * Request code for the combined fine and coarse request, matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1002;
    private boolean mLocationPermissionGranted = false;

    static {
        // Runs once when the class loads and turns on vector drawables from resources for the
        // whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Location updates start only when both fine and coarse are granted. Otherwise, on API 23 and
     * newer, both are requested together and the answer comes back through
     * onRequestPermissionsResult. Below API 23 nothing is requested and the flag is left
     * unchanged.
     */
    public void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            locationViewModel.startLocationUpdates();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Needs the layout set above, since it looks up the two content containers by id.
        navigationHelper = new NavigationHelper(findViewById(R.id.content),
                findViewById(R.id.secondary_content),
                getSupportFragmentManager(), this);
        // The controller comes first because the billing manager reports purchases through its
        // listener.
        mViewController = new MainViewController(this);
        mBillingManager = new BillingManager(this, mViewController.getUpdateListener());

        connectionView = findViewById(R.id.connection_view);

        // Init the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        navigationHelper.setupBottomNav(findViewById(R.id.navigation));
        websocketManager = new WebSocketManager(this);

        // Scoped to this activity, so the same view model is returned after a configuration
        // change.
        locationViewModel = ViewModelProviders.of(this).get(LocationViewModel.class);
        locationViewModel.setupWithActivity(this);
        // Lets the view model follow this activity's lifecycle; the call also creates the
        // lifecycle registry that onResume and onPause use.
        getLifecycle().addObserver(locationViewModel);
        // The flag is still false on a new instance, so this reaches getLocationPermission, which
        // starts updates itself if access is already held.
        if (mLocationPermissionGranted) {
            locationViewModel.getDeviceLocation();
            locationViewModel.startLocationUpdates();
        } else {
            getLocationPermission();
        }
    }

    public boolean isShowingPrimaryFragment() {
        return navigationHelper.isShowingPrimaryNavigation();
    }

    public boolean isLocationPermissionGranted() {
        return mLocationPermissionGranted;
    }

    /**
     * Focus is taken first because showSoftInput acts on the focused view; SHOW_IMPLICIT marks the
     * request as not made explicitly by the user.
     */
    public void openSoftKeyboard(EditText textField) {
        textField.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyboard(EditText searchTextField) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchTextField.getWindowToken(), 0);
    }

    /**
     * Called after each purchase update. Re-running the primary navigation fragment's onResume
     * lets it refresh against the new premium flag. Nothing happens when no primary navigation
     * fragment is set.
     */
    public void premiumPurchaseSuccess() {
        Fragment primaryFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
        if (primaryFragment != null) {
            primaryFragment.onResume();
        }
    }

    /**
     * Ignored while finishing. The navigation helper handles back first, and default handling runs
     * only when it returns false.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        if (!navigationHelper.backPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (websocketManager == null) {
            websocketManager = new WebSocketManager(this);
        }
        hideSoftKeyboardOnResume();
        // Forwarded after super.onResume so observers of this registry see the resume once the
        // activity itself has resumed.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    /**
     * Closes the keyboard for whichever view holds focus, if any; HIDE_NOT_ALWAYS leaves a
     * keyboard shown with SHOW_FORCED open.
     */
    public void hideSoftKeyboardOnResume() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Releases the billing manager before super.onDestroy; the null check covers an activity
     * destroyed before onCreate assigned it.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    public void onBillingManagerSetupFinished() {
        Log.d(TAG, "BillingManagerSetupFinished");
    }

    /**
     * Buys the controller's premium SKU as a one-time in-app product.
     */
    public void initiatePurchaseFlow() {
        getBillingManager().initiatePurchaseFlow(mViewController.getPremiumSku(),
                BillingClient.SkuType.INAPP);
    }

    @Override
    public boolean isPremiumPurchased() {
        return mViewController.isPremiumPurchased();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reset first, so a denial or any other request code leaves the flag false.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            // Only the first result is checked, which is fine location because it was requested
            // first. A cancelled request has empty arrays and counts as denied, and then null is
            // posted to the location value so observers see no location.
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    locationViewModel.startLocationUpdates();
                } else {
                    locationViewModel.getMyLocation().postValue(null);
                }
            }
        }
    }

    /**
     * Skipped while finishing. Records the stop in recents and shows its fragment, then asks the
     * stop-times view model for that stop's times by stopID.
     */
    @Override
    public void showStopTimesFragment(BusStop busStop) {
        if (isFinishing()) return;
        DBHelper.Companion.saveRecentStop(this, new RecentBusStop(busStop));
        navigationHelper.showStopTimesFragment(busStop);
        websocketManager.getStopTimesViewModel().get(busStop.stopID);
    }

    /**
     * Opens a route from a chosen stop time. It passes the short name, the direction and the shape
     * id as text, together with the stop the user started from.
     */
    public void showRouteFragment(StopTime stopTime, BusStop startStop) {
        navigationHelper.showRouteFragment(stopTime.routeShortName, stopTime.routeDirection,
                String.valueOf(stopTime.shapeId), startStop);
    }

    @Override
    public void stopRunnables() {
        websocketManager.stopRunnables();
    }

    /**
     * Records the route in recents before showing it in the multiple-route view.
     */
    @Override
    public void showRouteFragment(Route selectedRoute) {
        DBHelper.Companion.saveRecentRoute(this, new RecentRoute(selectedRoute));
        navigationHelper.showMultipleRouteFragment(selectedRoute);
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public void toggleTimeFormat() {
        SharedPreferenceHelper.toggleTimeFormat(this);
        Toast.makeText(this, "Time format changed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the preference back after toggling, so the message matches the new setting.
     */
    @Override
    public void toggleShowPastTrips() {
        String message;
        SharedPreferenceHelper.toggleShowPastTrips(this);
        if (SharedPreferenceHelper.showPastTrips(this)) {
            message = "Past trips will show";
        } else {
            message = "Past trips will not show";
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The premium dialog opens only when no premium purchase is recorded, and it is tagged with
     * the fragment's class name.
     */
    @Override
    public void purchasePremium() {
        if (!isPremiumPurchased()) {
            PremiumFragment.newInstance().show(getSupportFragmentManager(),
                    PremiumFragment.class.getCanonicalName());
        } else {
            Toast.makeText(this, "Already purchased", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The market: link opens the store app; when no app can handle it, the web store page is
     * opened instead.
     */
    @Override
    public void rateUs() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void privacy() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(Constants.PRIVACY_POLICY_URL));
        startActivity(i);
    }

    /**
     * SENDTO with a mailto URI limits the choice to email apps, which are offered in a chooser
     * with the subject prefilled.
     */
    @Override
    public void help() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "feedback@busapp.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Creates the registry on the first call and returns that same instance afterwards.
     */
    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        if (lifecycleRegistry == null) {
            lifecycleRegistry = new LifecycleRegistry(this);
        }
        return lifecycleRegistry;
    }

    /**
     * Shown at most once: it returns early if the Home flag is set, and it sets the flag before
     * showing, so an interrupted tour is not shown again. The queue first highlights anchorView
     * with the search hint, then the map item of the bottom navigation.
     */
    public void showOnboarding(View anchorView) {
        if (isFinishing() || getViewController()
                .didShowOnboarding(MainViewController.Onboarding.Home)) return;
        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);
        getViewController().setOnboardingShown(MainViewController.Onboarding.Home);
        FancyShowCaseView searchShowCase = new FancyShowCaseView.Builder(this)
                .focusOn(anchorView)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .title("Welcome! \n " +
                        "Search for your bus\n" +
                        " by route (e.g. M20) \n" +
                        " or the stop number displayed at your bus stop.")
                .titleSize(28, TypedValue.COMPLEX_UNIT_DIP)
                .roundRectRadius(10)
                .build();
        FancyShowCaseView mapShowCase = new FancyShowCaseView.Builder(this)
                .focusShape(FocusShape.CIRCLE)
                .title(getString(R.string.find_it_on_the_map))
                .focusShape(FocusShape.CIRCLE)
                .titleSize(28, TypedValue.COMPLEX_UNIT_DIP)
                .focusOn(bottomNavigationView.findViewById(R.id.navigation_map))
                .build();
        FancyShowCaseQueue queue = new FancyShowCaseQueue()
                .add(searchShowCase)
                .add(mapShowCase);
        queue.show();
    }
}
