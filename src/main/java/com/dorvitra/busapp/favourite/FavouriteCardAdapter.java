/*
 * Shows each favourite stop as a card with its nickname and passes a tap on the card to the
 * HomeCardInterface given at construction. The adapter reads directly from the list it was given,
 * so the row count and every bind follow that list as it is when RecyclerView asks; replacing or
 * changing the list needs a notify call from the owner.
 */
package com.dorvitra.busapp.favourite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.R;
import com.dorvitra.busapp.callback.HomeCardInterface;
import com.dorvitra.busapp.data.storage.FavouriteBusStop;

import java.util.List;

public class FavouriteCardAdapter extends RecyclerView.Adapter<FavouriteCardAdapter.StopViewHolder> {

    public class StopViewHolder extends RecyclerView.ViewHolder {

        public View layout;
        public TextView txtNickname;

        public StopViewHolder(View layout) {
            super(layout);
            this.layout = layout;
            // The nickname view is looked up once here and reused each time this holder is
            // rebound.
            txtNickname = layout.findViewById(R.id.text_nickname);
        }
    }

    // Declaring the fields
    public List<FavouriteBusStop> data;
    private HomeCardInterface mInterface;

    // Constructor used for initialization
    public FavouriteCardAdapter(List<FavouriteBusStop> data, HomeCardInterface homeCardInterface) {
        this.data = data;
        this.mInterface = homeCardInterface;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StopViewHolder holder, int position) {
        // The stop is captured as final so the click listener, which outlives this call, reports
        // the item bound here and does not read the position later.
        final FavouriteBusStop stop = data.get(position);
        holder.txtNickname.setText(stop.nickname);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInterface.stopSelected(stop);
            }
        });
    }

    @NonNull
    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_favourite_card_adapter, parent, false
        );
        return new StopViewHolder(view);
    }

}
