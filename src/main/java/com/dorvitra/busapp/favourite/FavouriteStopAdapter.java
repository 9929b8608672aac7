/*
 * Binds favourite stops into the shared favourites row, with the nickname above the stop name, and
 * saves stop order after drags. The base bind sets the button visibility. Taps select the stop
 * only outside edit mode, and the delete button asks the FavouritesInterface to remove it. Each
 * move renumbers the list and hands it to onReorder.
 */
package com.dorvitra.busapp.favourite;

import android.view.View;

import androidx.annotation.NonNull;

import com.dorvitra.busapp.data.storage.FavouriteBusStop;

import java.util.Collections;
import java.util.List;

public class FavouriteStopAdapter extends FavouritesAdapter {

    // Declaring the fields
    public List<FavouriteBusStop> data;

    // Constructor used for initialization
    public FavouriteStopAdapter(List<FavouriteBusStop> data, FavouritesInterface favouritesInterface) {
        this.data = data;
        this.mInterface = favouritesInterface;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StopViewHolder holder, int position) {
        // Sets the delete and reorder controls for the current editMode before the row content is
        // filled.
        super.onBindViewHolder(holder, position);
        final FavouriteBusStop stop = data.get(position);

        holder.txtNickname.setText(stop.nickname);
        holder.textSubtitle.setText(stop.stopName);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode) {
                    mInterface.stopSelected(stop);
                }
            }
        });

        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInterface.deleteStop(stop);
            }
        });
    }


    // MARK: - ItemTouchHelperAdapter

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Update datasource
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            // Moving up uses downward swaps: from 3 to 1 in [A,B,C,D] gives [A,B,D,C], then
            // [A,D,B,C].
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // Notify adapter
        notifyItemMoved(fromPosition, toPosition);
        updateRowOrder();
    }

    private void updateRowOrder() {
        // rowOrder is rewritten for every stop, not only the moved ones, so afterwards it equals
        // the list index starting at 0.
        int rowOrder = 0;
        for (FavouriteBusStop stop : data) {
            stop.rowOrder = rowOrder;
            rowOrder ++;
        }
        mInterface.onReorder(data);

    }
}
