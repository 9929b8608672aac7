/*
 * Home screen made of a search sheet and up to five child cards (nearby stops, recent stops,
 * recent routes, favourite stops, favourite routes), each placed in its own frame. refresh runs
 * when the view is first created and on every onResume. It checks each data source on a background
 * thread, then adds or updates the card in its frame or hides the frame when there is nothing to
 * show. The fragment is the HomeCardInterface for its cards: it turns a chosen route or stop into
 * navigation through NavigationInterface, falling back to MainActivity when none was supplied.
 * Back presses go to the search sheet.
 */
package com.dorvitra.busapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.dorvitra.busapp.R;
import com.dorvitra.busapp.callback.HomeCardInterface;
import com.dorvitra.busapp.callback.NavigationInterface;
import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.data.storage.AppDatabase;
import com.dorvitra.busapp.data.storage.FavouriteBusStop;
import com.dorvitra.busapp.data.storage.FavouriteRoute;
import com.dorvitra.busapp.helper.SearchSheetHelper;
import com.dorvitra.busapp.view.EditTextBackEvent;

import java.util.List;

public class MainFragment extends CoreFragment implements HomeCardInterface {
    /**
     * Set only by newInstance. It is null when the system recreates the fragment through its
     * no-arg constructor, which is why the selection handlers fall back to the activity.
     */
    private NavigationInterface navigationInterface;
    private EditTextBackEvent editTextQuery;
    private FrameLayout frameLayoutRecent, frameLayoutRecentRoutes, frameLayoutFavourites, frameLayoutFavouriteRoutes;
    /**
     * view is inflated once and reused; refresh does nothing until it is set.
     */
    private View frameLayoutNearby, view;
    private SearchSheetHelper searchSheetHelper;

    public static MainFragment newInstance(NavigationInterface navigationInterface) {
        MainFragment mainFragment = new MainFragment();
        mainFragment.navigationInterface = navigationInterface;
        return mainFragment;
    }

    /**
     * Icon, headline, body and call to action are always filled in. Price, store and rating are
     * optional assets, and their views are hidden when the ad lacks them.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
        // check before trying to display them.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the asset's space, so a missing price does not
            // shift the rest of the ad layout.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void showNativeAd() {
    }

    /**
     * The child fragment manager needs the fragment to be attached, hence the isAdded guard. An
     * existing card found by tag gets this fragment as its interface again, and only a newly
     * created card gets the enter animation. commitAllowingStateLoss lets the transaction go
     * through even after state was saved; the trade-off is that the change may not survive a
     * restore.
     */
    private void addNearbyStops() {
        if (!isAdded()) {
            return;
        }
        frameLayoutNearby.setVisibility(View.VISIBLE);
        Fragment fragment = getChildFragmentManager().
                findFragmentByTag(NearbyStopCard.class.getCanonicalName());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (fragment == null) {
            fragment = NearbyStopCard.newInstance(this);
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        } else {
            ((NearbyStopCard) fragment).updateInterface(this);
        }

        transaction.replace(frameLayoutNearby.getId(), fragment, NearbyStopCard.class.getCanonicalName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * The database is read off the UI thread. An empty or null list hides the frame. isAdded is
     * checked again on the UI thread because the fragment may detach between the query and the
     * post.
     */
    private void addRecentBusStops() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (getMainActivity() != null) {
                    final List<BusStop> recentBusStops = AppDatabase.getAppDatabase(getMainActivity()).recentStopsDAO().getAll();
                    if (getActivity() != null && recentBusStops != null && !recentBusStops.isEmpty()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                addCardFragmentToPage(frameLayoutRecent, HomeCardFragment.CARD_TYPE.RECENT_STOPS);
                            }
                        });
                    } else {
                        // hideLayout posts to the UI thread itself, so it can be called from this
                        // background thread.
                        hideLayout(frameLayoutRecent);
                    }
                }
            }
        });
    }

    /**
     * The CARD_TYPE name is the tag, so each type has at most one card. A found card is updated
     * and reloads its data; otherwise a new card is animated into the frame. The frame is made
     * visible first, which undoes an earlier hideLayout.
     */
    private void addCardFragmentToPage(FrameLayout frameLayout, HomeCardFragment.CARD_TYPE type) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(type.name());
        frameLayout.setVisibility(View.VISIBLE);

        if (fragment == null) {
            HomeCardFragment homeCardFragment = HomeCardFragment.newInstance(this, type);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            fragmentTransaction.replace(frameLayout.getId(), homeCardFragment, type.name());
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            ((HomeCardFragment) fragment).update(this, type);
        }
    }

    /**
     * Same flow as addRecentBusStops, for recent routes and their frame.
     */
    private void addRecentRoutes() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<Route> recentBusRoutes = AppDatabase.getAppDatabase(getContext()).recentRoutesDAO().getAll();
                if (getActivity() != null && recentBusRoutes != null && !recentBusRoutes.isEmpty()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            addCardFragmentToPage(frameLayoutRecentRoutes, HomeCardFragment.CARD_TYPE.RECENT_ROUTES);
                        }
                    });
                } else {
                    hideLayout(frameLayoutRecentRoutes);
                }
            }
        });
    }

    /**
     * Favourites come from getTop(); the card appears only when at least one favourite stop
     * exists, and the frame is hidden otherwise.
     */
    private void addFavouriteStops() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<FavouriteBusStop> favouriteStops = AppDatabase.getAppDatabase(getContext()).favouriteStopsDAO().getTop();
                if (favouriteStops != null && favouriteStops.size() > 0 && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            addCardFragmentToPage(frameLayoutFavourites, HomeCardFragment.CARD_TYPE.FAVOURITE_STOPS);
                        }
                    });
                } else {
                    hideLayout(frameLayoutFavourites);
                }
            }
        });
    }

    /**
     * Same flow as addFavouriteStops, for favourite routes.
     */
    private void addFavouriteRoutes() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<FavouriteRoute> favouriteRoutes = AppDatabase.getAppDatabase(getContext()).favouriteRoutesDAO().getTop();
                if (favouriteRoutes != null && favouriteRoutes.size() > 0 && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            addCardFragmentToPage(frameLayoutFavouriteRoutes, HomeCardFragment.CARD_TYPE.FAVOURITE_ROUTES);
                        }
                    });
                } else {
                    hideLayout(frameLayoutFavouriteRoutes);
                }
            }
        });
    }

    /**
     * Wraps the change in a UI-thread post, so background loaders can call it; skipped while
     * detached.
     */
    private void hideLayout(final View view) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returns true when the search sheet handled the back press. Before onCreateView creates the
     * helper it returns false, leaving the press to the caller.
     */
    public boolean backPressed() {
        if (searchSheetHelper != null) {
            return searchSheetHelper.backPressed();
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once; later calls return the same view, so the bindings and the search helper
        // are created only on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_main, container, false);
            editTextQuery = view.findViewById(R.id.edit_text_query);
            searchSheetHelper = new SearchSheetHelper(getMainActivity(), getMainActivity(), view, view.findViewById(R.id.toolbar));
            frameLayoutRecent = view.findViewById(R.id.frame_layout_recent);
            frameLayoutRecentRoutes = view.findViewById(R.id.frame_layout_recent_routes);
            frameLayoutFavourites = view.findViewById(R.id.frame_layout_favourite_stops);
            frameLayoutFavouriteRoutes = view.findViewById(R.id.frame_layout_favourite_routes);
            frameLayoutNearby = view.findViewById(R.id.frame_layout_nearby);
            refresh();
        }
        return view;
    }

    /**
     * Returning to the screen re-checks the premium card, so a completed purchase hides it. It
     * also reloads every card, so new recents and favourites appear, and it clears focus from the
     * search field.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getMainActivity() != null) {
            if (view != null) {
                initPremiumCard(view);
            }
            refresh();
            if (editTextQuery != null) {
                editTextQuery.clearFocus();
            }
        }
    }

    /**
     * Depends on searchSheetHelper, which onCreateView creates before this callback runs; the
     * onboarding is anchored to the search layout.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMainActivity().showOnboarding(searchSheetHelper.getSearchLayoutView());
    }

    /**
     * The nearby card is placed at once, while the four database-backed cards load in parallel
     * background tasks, each showing or hiding its own frame. Does nothing before the view is
     * inflated.
     */
    public void refresh() {
        if (view != null) {
            addNearbyStops();
            addRecentBusStops();
            addRecentRoutes();
            addFavouriteStops();
            addFavouriteRoutes();
        }
    }

    /**
     * MainActivity is assigned as a NavigationInterface, so it serves as the navigation target
     * when none was passed to newInstance.
     */
    @Override
    public void routeSelected(Route route) {
        if (getMainActivity() != null) {
            if (navigationInterface == null) {
                navigationInterface = getMainActivity();
            }
            navigationInterface.showRouteFragment(route);
        }
    }

    /**
     * Logs the selection with the screen label and stop name, then opens the stop-times screen.
     */
    @Override
    public void stopSelected(BusStop busStop) {
        if (getMainActivity() != null) {
            getMainActivity().logSelectionEvent("Main Fragment", busStop.stopName);
            if (navigationInterface == null) {
                navigationInterface = getMainActivity();
            }
            navigationInterface.showStopTimesFragment(busStop);
        }
    }
}
