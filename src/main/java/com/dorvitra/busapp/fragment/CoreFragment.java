/*
 * Shared base for the app's screens: it gives subclasses access to the hosting MainActivity and
 * its view controller, sets up vertical lists with dividers, shows or hides the premium upsell
 * card and fills an error panel. Saving a favourite starts in saveToFavourites, passes the premium
 * check (plus, for free users, a favourites count from the controller) and ends in
 * showAddFavouriteDialog, which opens the route or stop dialog chosen by FavouriteType. Most
 * helpers call getMainActivity() without a null check, so they expect the fragment to be attached
 * to a MainActivity.
 */
package com.dorvitra.busapp.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.MainActivity;
import com.dorvitra.busapp.MainViewController;
import com.dorvitra.busapp.R;
import com.dorvitra.busapp.common.ErrorType;
import com.dorvitra.busapp.common.callback.INumberCallback;
import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.data.model.stop.BusStop;

public class CoreFragment extends Fragment {
    /**
     * Chooses which dialog showAddFavouriteDialog opens and which favourites are counted; the item
     * passed with it must be a Route for ROUTE and a BusStop for STOP, or the cast in
     * showAddFavouriteDialog throws ClassCastException.
     */
    public enum FavouriteType {
        STOP,
        ROUTE
    }

    /**
     * Replaces any layout manager already on the list with a vertical, non-reversed one and adds a
     * divider in the same orientation; each call adds another decoration, so call it once per
     * list.
     */
    public void addRecyclerviewDecoration(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                layoutManager.getOrientation()
        );
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * No-op hooks that subclasses may override to react when their screen is hidden or shown.
     */
    public void fragmentHidden() {

    }

    public void fragmentDisplayed() {

    }

    /**
     * Returns null when detached and throws ClassCastException if the host is not a MainActivity.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Returns null both when detached and when the activity has no controller, so callers must
     * check the result.
     */
    public MainViewController getViewController() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            MainViewController controller = activity.getViewController();
            if (controller != null) {
                return controller;
            }
        }
        return null;
    }

    /**
     * The view must contain card_premium and button_upgrade. Premium users get the card removed
     * from the layout (GONE); others see it, and the button starts the purchase flow. Calling this
     * again re-evaluates the state, so a finished purchase hides the card.
     */
    public void initPremiumCard(@NonNull View view) {
        View premiumCard = view.findViewById(R.id.card_premium);
        if (getMainActivity().isPremiumPurchased()) {
            premiumCard.setVisibility(View.GONE);
        } else {
            View buttonUpgrade = view.findViewById(R.id.button_upgrade);
            premiumCard.setVisibility(View.VISIBLE);
            buttonUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().purchasePremium();
                }
            });
        }
    }

    /**
     * Premium users go straight to the dialog. Free users may keep fewer than three favourites of
     * each type: with a count of 2 the dialog opens, with 3 the purchase flow starts instead.
     */
    public void saveToFavourites(final FavouriteType favouriteType, final NewFavouriteFragment.NewFavouriteInterface favouriteInterface, final Object item) {
        if (getMainActivity().isPremiumPurchased()) {
            showAddFavouriteDialog(favouriteType, favouriteInterface, item);
        } else {
            getViewController().getFavouritesCount(favouriteType, new INumberCallback() {
                @Override
                public void onEvent(int count) {
                    if (count < 3) {
                        showAddFavouriteDialog(favouriteType, favouriteInterface, item);
                    } else {
                        getMainActivity().purchasePremium();
                    }
                }
            });
        }
    }

    /**
     * The cast follows the enum value, so the caller's item type must match favouriteType.
     */
    private void showAddFavouriteDialog(FavouriteType favouriteType, NewFavouriteFragment.NewFavouriteInterface favouriteInterface, Object item) {
        switch (favouriteType) {
            case ROUTE:
                showAddFavouriteDialogForRoute((Route) item, favouriteInterface);
                break;
            case STOP:
                showAddFavouriteDialogForBusStop((BusStop) item, favouriteInterface);
                break;
        }
    }

    /**
     * Does nothing when detached, because no fragment manager is available. Both dialog helpers
     * use DialogFragment's canonical name as the tag, so stop and route dialogs share one tag.
     */
    private void showAddFavouriteDialogForBusStop(BusStop busStop, NewFavouriteFragment.NewFavouriteInterface favouriteInterface) {
        if (getActivity() != null) {
            NewFavouriteFragment.newInstance(busStop, favouriteInterface).show(getActivity().getSupportFragmentManager(),
                    DialogFragment.class.getCanonicalName());
        }
    }

    private void showAddFavouriteDialogForRoute(Route route, NewFavouriteFragment.NewFavouriteInterface favouriteInterface) {
        if (getActivity() != null) {
            NewFavouriteFragment.newInstance(route, favouriteInterface).show(getActivity().getSupportFragmentManager(),
                    DialogFragment.class.getCanonicalName());
        }
    }

    /**
     * Makes the error container visible and fills its image and texts for NO_STOPS (fixed English
     * text) or NO_STOP (string resources). Any other ErrorType only makes the view visible and
     * leaves its old contents. Nothing happens while detached, because no context is available.
     */
    public void showErrorView(@NonNull View view, ErrorType errorType) {
        if (getContext() != null) {
            view.setVisibility(View.VISIBLE);
            ImageView imageView = view.findViewById(R.id.errorImageView);
            TextView textViewErrorTitle = view.findViewById(R.id.textViewErrorTitle);
            TextView textViewErrorMessage = view.findViewById(R.id.textViewErrorMessage);
            switch (errorType) {
                case NO_STOPS:
                    imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_error_no_results));
                    textViewErrorTitle.setText("No Buses");
                    textViewErrorMessage.setText("Looks like there will be no buses arriving at this stop today.");
                    break;
                case NO_STOP:
                    imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_error_no_results));
                    textViewErrorTitle.setText(getText(R.string.label_no_results));
                    textViewErrorMessage.setText(getText(R.string.label_error_message));
                    break;
                default:
                    break;
            }
        }
    }

}
