/*
 * Binds favourite routes into the shared favourites row and saves drag reordering. Each bind first
 * lets the base class set the edit-mode buttons. It then shows the nickname with a subtitle of
 * short name and direction, and sends taps and deletes to the FavouritesInterface. After a drag,
 * each route gets its list index as rowOrder, and the whole list goes back through
 * onReorderRoutes.
 */
package com.dorvitra.busapp.favourite;

import android.view.View;

import androidx.annotation.NonNull;

import com.dorvitra.busapp.data.storage.FavouriteRoute;

import java.util.Collections;
import java.util.List;

public class FavouriteRouteAdapter extends FavouritesAdapter {

    // Declaring the fields
    public List<FavouriteRoute> data;

    // Constructor used for initialization
    public FavouriteRouteAdapter(List<FavouriteRoute> data, FavouritesInterface favouritesInterface) {
        this.data = data;
        this.mInterface = favouritesInterface;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StopViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final FavouriteRoute route = data.get(position);

        holder.txtNickname.setText(route.nickname);
        holder.textSubtitle.setText(String.format("%s %s",
                route.getRouteShortName(), route.getRouteDirection()));

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode a tap does nothing; the delete button, which is visible only then,
                // becomes the row's action.
                if (!editMode) {
                    mInterface.routeSelected(route);
                }
            }
        });

        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInterface.deleteRoute(route);
            }
        });
    }


    // MARK: - ItemTouchHelperAdapter

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Update datasource
        if (fromPosition < toPosition) {
            // Adjacent swaps carry the item to its target and shift the items between by one:
            // moving 1 to 3 in [A,B,C,D] gives [A,C,B,D], then [A,C,D,B].
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // Notify adapter
        notifyItemMoved(fromPosition, toPosition);
        updateRowOrder();
    }

    private void updateRowOrder() {
        int rowOrder = 0;
        for (FavouriteRoute route : data) {
            route.rowOrder = rowOrder;
            rowOrder ++;
        }
        mInterface.onReorderRoutes(data);

    }

}
