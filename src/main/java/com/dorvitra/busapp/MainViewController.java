/*
 * Holds the premium state and the database queries the screens use. Each query runs on AsyncTask's
 * background executor and posts its result to the callback on the activity's UI thread, so callers
 * get answers through the callback, not a return value. The premium flag starts false and only the
 * purchase listener sets it. MainActivity hands that listener to its billing manager and reads the
 * flag through isPremiumPurchased. Onboarding steps are stored as booleans in the activity's
 * private preferences, keyed by the enum constant's name.
 */
package com.dorvitra.busapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvitra.busapp.billing.BillingUpdatesListener;
import com.dorvitra.busapp.common.callback.IBoolCallback;
import com.dorvitra.busapp.common.callback.IFavouritesCallback;
import com.dorvitra.busapp.common.callback.INumberCallback;
import com.dorvitra.busapp.data.storage.AppDatabase;
import com.dorvitra.busapp.data.storage.FavouriteBusStop;
import com.dorvitra.busapp.data.storage.FavouriteRoute;
import com.dorvitra.busapp.fragment.CoreFragment;

import java.util.List;

public class MainViewController {
    private static final String TAG = "MainViewController";
    public static final int MAX_FREE_STOPS = 3;
    /**
     * Matched against each purchase's SKU in onPurchasesUpdated and handed out by getPremiumSku to
     * start the purchase flow.
     */
    private static final String PREMIUM_SKU_ID = "premium_sku";

    /**
     * One listener for the controller's lifetime; MainActivity passes it to the billing manager.
     */
    private final BillingUpdatesListener mUpdateListener = new UpdateListener();
    private MainActivity mActivity;
    private boolean mIsPremium;

    public MainViewController(MainActivity mainActivity) {
        mActivity = mainActivity;
    }

    /**
     * STOP reads favourite stops, and any other type reads favourite routes; only the callback
     * method for that list type is invoked.
     */
    public void getFavourites(final CoreFragment.FavouriteType type,
                              final IFavouritesCallback callback) {
        // The DAO read runs on AsyncTask's shared background executor, and the list is then handed
        // to the callback on the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (type.equals(CoreFragment.FavouriteType.STOP)) {
                    final List<FavouriteBusStop> favourites = AppDatabase
                            .getAppDatabase(mActivity).favouriteStopsDAO().getAll();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStopsEvent(favourites);
                        }
                    });
                } else {
                    final List<FavouriteRoute> favourites = AppDatabase.getAppDatabase(mActivity)
                            .favouriteRoutesDAO().getAll();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRoutesEvent(favourites);
                        }
                    });
                }
            }
        });
    }

    /**
     * The result is true exactly when findById returns a row for this stop id.
     */
    public void hasFavourite(final String stopId, final IBoolCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final FavouriteBusStop favouriteStop = AppDatabase.getAppDatabase(mActivity)
                        .favouriteStopsDAO().findById(stopId);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEvent(favouriteStop != null);
                    }
                });
            }
        });
    }

    /**
     * Same pattern, keyed by the route's short name.
     */
    public void hasFavouriteRouteByShortName(final String shortName, final IBoolCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final FavouriteRoute favouriteRoute = AppDatabase.getAppDatabase(mActivity)
                        .favouriteRoutesDAO().findByShortName(shortName);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEvent(favouriteRoute != null);
                    }
                });
            }
        });
    }

    /**
     * Counts favourite stops only, so favourite routes alone give false.
     */
    public void hasFavourites(final IBoolCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                int count = AppDatabase
                        .getAppDatabase(mActivity)
                        .favouriteStopsDAO()
                        .countFavourites();
                final boolean hasFavourites = count > 0;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEvent(hasFavourites);
                    }
                });
            }
        });
    }

    /**
     * Premium users get the view hidden and no ad request; otherwise a default request is loaded.
     * The flag is read only at call time.
     */
    public void loadAdView(AdView adView) {
        if (mActivity.isPremiumPurchased()) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Looks only at recent stops, not recent routes.
     */
    public void hasRecentSearches(final IBoolCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                int count = AppDatabase
                        .getAppDatabase(mActivity)
                        .recentStopsDAO()
                        .countRecentStops();
                final boolean hasRecentStops = count > 0;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEvent(hasRecentStops);
                    }
                });
            }
        });
    }

    public String getPremiumSku() {
        return PREMIUM_SKU_ID;
    }

    public BillingUpdatesListener getUpdateListener() {
        return mUpdateListener;
    }

    public enum Onboarding {
        Home,
        StopTimes2,
        Favourites
    }

    /**
     * commit writes synchronously, so a didShowOnboarding call made right after returns true.
     */
    public void setOnboardingShown(Onboarding onboarding) {
        SharedPreferences preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(onboarding.name(), true);
        editor.commit();
    }

    /**
     * Defaults to false, so a step that was never marked counts as not shown.
     */
    public boolean didShowOnboarding(Onboarding onboarding) {
        SharedPreferences preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getBoolean(onboarding.name(), false);
    }

    public void getFavouritesCount(final CoreFragment.FavouriteType type, final INumberCallback callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Starts at 0 and stays there for any type other than STOP or ROUTE.
                int count = 0;
                switch (type) {
                    case STOP:
                        count = AppDatabase
                                .getAppDatabase(mActivity)
                                .favouriteStopsDAO()
                                .countFavourites();
                        break;
                    case ROUTE:
                        count = AppDatabase
                                .getAppDatabase(mActivity)
                                .favouriteRoutesDAO()
                                .countFavourites();
                }
                // Copied into a final local so the UI-thread runnable can capture it.
                final int finalCount = count;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEvent(finalCount);
                    }
                });
            }
        });
    }

    public boolean isPremiumPurchased() {
        return mIsPremium;
    }

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    private class UpdateListener implements BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            mActivity.onBillingManagerSetupFinished();
        }

        /**
         * Sets the flag when any purchase carries the premium SKU. Other SKUs are ignored, and
         * nothing here sets the flag back to false. premiumPurchaseSuccess runs after every
         * update, even one with an empty list.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {
            for (Purchase purchase : purchaseList) {
                switch (purchase.getSku()) {
                    case PREMIUM_SKU_ID:
                        Log.d(TAG, "You are Premium! Congratulations!!!");
                        mIsPremium = true;
                        break;
                }
            }
            mActivity.premiumPurchaseSuccess();
        }

        @Override
        public void onConsumeFinished(String token, int result) {

        }
    }
}
