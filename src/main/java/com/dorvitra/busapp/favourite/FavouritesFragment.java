/*
 * Hosts one list of favourites, either routes or stops, and links it to the app database and to a
 * parent that owns the edit button and the onboarding display. onCreateView builds the adapter for
 * the chosen type, attaches drag support and loads data through the view controller. The load
 * callback swaps the list into the adapter, toggles the parent's edit button and the empty state,
 * and may show a one-time hint. Deletes and reorders from the adapter come back through
 * FavouritesInterface and are written to the database on a background thread. Deletes then reload
 * the list.
 */
package com.dorvitra.busapp.favourite;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.MainViewController;
import com.dorvitra.busapp.R;
import com.dorvitra.busapp.callback.FavouriteParentInterface;
import com.dorvitra.busapp.common.SimpleItemTouchHelperCallback;
import com.dorvitra.busapp.common.callback.IFavouritesCallback;
import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.data.storage.AppDatabase;
import com.dorvitra.busapp.data.storage.FavouriteBusStop;
import com.dorvitra.busapp.data.storage.FavouriteRoute;
import com.dorvitra.busapp.fragment.CoreFragment;

import java.util.ArrayList;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

public class FavouritesFragment extends CoreFragment implements FavouritesInterface {

    private View emptyView;

    private RecyclerView recyclerViewFavourites;
    private FavouritesAdapter mAdapter;

    private View view;

    private FavouriteType favouriteType = FavouriteType.ROUTE;

    private FavouriteParentInterface favouriteParentInterface;

    public FavouritesFragment() {
        // Required empty public constructor
    }

    /**
     * Android recreates fragments through the no-argument constructor, so a recreated instance
     * keeps the ROUTE default and a null parent, and getFavourites then returns without loading.
     */
    @SuppressLint("ValidFragment")
    public FavouritesFragment(FavouriteType favouriteType, FavouriteParentInterface favouriteParentInterface) {
        this.favouriteType = favouriteType;
        this.favouriteParentInterface = favouriteParentInterface;
    }

    private void getFavourites() {
        // Without a parent or view controller there is nowhere to report results, so loading is
        // skipped entirely.
        if (favouriteParentInterface == null || getViewController() == null ) {
            return;
        }

        getViewController().getFavourites(favouriteType, new IFavouritesCallback() {
            @Override
            public void onRoutesEvent(List<FavouriteRoute> data) {
                boolean hasData = (data != null && !data.isEmpty());

                favouriteParentInterface.toggleEditButton(favouriteType, hasData);
                ((FavouriteRouteAdapter)mAdapter).data = data;
                mAdapter.notifyDataSetChanged();

                // The drag hint is offered only with at least two rows; with one or none there is
                // nothing to reorder.
                if (data != null && !data.isEmpty() && data.size() >= 2 ) {
                    showOnboarding();
                }

                toggleEmptyView(hasData);
            }

            @Override
            public void onStopsEvent(List<FavouriteBusStop> data) {
                boolean hasData = (data != null && !data.isEmpty());

                favouriteParentInterface.toggleEditButton(favouriteType, hasData);
                ((FavouriteStopAdapter)mAdapter).data = data;
                mAdapter.notifyDataSetChanged();

                if (data != null && !data.isEmpty() && data.size() >= 2 ) {
                    showOnboarding();
                }

                toggleEmptyView(hasData);
            }
        });

    }

    public static FavouritesFragment newInstance(FavouriteType favouriteType, FavouriteParentInterface parentInterface) {
        return new FavouritesFragment(favouriteType, parentInterface);
    }

    private void showOnboarding() {
        if (getViewController() == null) { return; }

        if(getViewController().didShowOnboarding(MainViewController.Onboarding.Favourites) == false ) {

            // The listener removes itself on the first layout change, so the hint is built once,
            // after rows exist and getChildAt(0) can return the first card to focus on.
            recyclerViewFavourites.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    recyclerViewFavourites.removeOnLayoutChangeListener(this);

                    // Only showOnboarding if list of stops/routes has been displayed
                    FancyShowCaseView fancyShowCaseView = new FancyShowCaseView.Builder(getActivity())
                            .focusShape(FocusShape.ROUNDED_RECTANGLE)
                            .roundRectRadius(5)
                            .titleSize(28, TypedValue.COMPLEX_UNIT_DIP)
                            .title("\n\n\nHold and drag to re-order your favourites.\n\nYour top 3 will be on the home page.")
                            .focusOn(recyclerViewFavourites.getChildAt(0))
                            .build();

                    favouriteParentInterface.showOnboarding(fancyShowCaseView);
                }
            });
        }
    }

    private void toggleEmptyView(boolean hasData) {
        // With data the premium card is set up and the list shown; without data, the list and the
        // premium card are hidden and the empty view takes their place.
        if (hasData == true ) {
            initPremiumCard(view);
            emptyView.setVisibility(View.GONE);
            recyclerViewFavourites.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerViewFavourites.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.card_premium).setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteRoute(final FavouriteRoute route) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The delete runs on AsyncTask's background executor, and the reload follows it in
                // the same task so the refreshed list no longer holds the deleted route.
                AppDatabase db = AppDatabase.getAppDatabase(getActivity());
                db.favouriteRoutesDAO().delete(route);
                getFavourites();
            }
        });
    }

    @Override
    public void deleteStop(final FavouriteBusStop stop) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AppDatabase db = AppDatabase.getAppDatabase(getActivity());
                // Same order as deleteRoute: remove first, then reload.
                db.favouriteStopsDAO().delete(stop);
                getFavourites();
            }
        });
    }

    public void disableEditMode() {
        // mAdapter exists only after onCreateView, so calls that arrive earlier are ignored.
        if (mAdapter != null) {
            mAdapter.toggleEditMode(false);
        }
    }

    public void editButtonClicked() {
        if (mAdapter != null) {
            mAdapter.toggleEditMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_favourites, container, false);

        recyclerViewFavourites = view.findViewById(R.id.list_favourites);
        emptyView = view.findViewById(R.id.empty_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewFavourites.setLayoutManager(mLayoutManager);

        addRecyclerviewDecoration(recyclerViewFavourites);

        // STOP gets the stop adapter and any other type gets the route adapter; the callbacks in
        // getFavourites cast back to these classes.
        mAdapter = favouriteType == FavouriteType.STOP ? new FavouriteStopAdapter(new ArrayList<>(), this) : new FavouriteRouteAdapter(new ArrayList<>(), this);
        recyclerViewFavourites.setAdapter(mAdapter);

        // Drag and drop
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        // The callback is given the adapter, which implements ItemTouchHelperAdapter; the
        // adapters' onItemMove renumbers rows and reports back through onReorder or
        // onReorderRoutes.
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerViewFavourites);

        // Loading starts only once the views exist, because the callback writes to the adapter and
        // the empty view.
        getFavourites();
        return view;
    }

    @Override
    public void onReorder(final List<FavouriteBusStop> favouriteStops) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AppDatabase db = AppDatabase.getAppDatabase(getActivity());

                // The array is filled in list order and written in one insertAll call, storing the
                // rowOrder values the adapter just set.
                FavouriteBusStop[] stops = new FavouriteBusStop[favouriteStops.size()];
                int index = 0;
                for( FavouriteBusStop favouriteStop : favouriteStops) {
                    stops[index] = favouriteStop;
                    index ++;
                }

                db.favouriteStopsDAO().insertAll(stops);
            }
        });
    }

    @Override
    public void onReorderRoutes(final List<FavouriteRoute> favouriteRoutes) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Same as onReorder, but the list is converted with toArray.
                AppDatabase.getAppDatabase(getActivity()).favouriteRoutesDAO()
                        .insertAll(favouriteRoutes.toArray(new FavouriteRoute[0]));
            }
        });
    }

    public void refreshViews() {
        // Before onCreateView the views are null and a load would have nothing to update.
        if (recyclerViewFavourites != null) {
            getFavourites();
        }
    }

    @Override
    public void routeSelected(Route route) {
        if (getMainActivity() == null) {
            return;
        }
        // Each selection is logged with its source screen before navigating.
        getMainActivity().logSelectionEvent("Favourite Route Fragment", route.getRouteShortName());

        getMainActivity().showRouteFragment(route);
    }

    @Override
    public void stopSelected(BusStop stop) {
        if (getMainActivity() == null) {
            return;
        }

        getMainActivity().logSelectionEvent("Favourite Stop Fragment", stop.stopName);
        getMainActivity().showStopTimesFragment(stop);
    }

}
