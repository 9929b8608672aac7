/*
 * Base adapter for the favourites list. It inflates the shared row layout, holds the edit-mode
 * flag and the FavouritesInterface, and switches each row between a delete button and a reorder
 * handle. Subclasses supply the data, the item count and the content binding, and call this bind
 * first. It also receives drag callbacks as an ItemTouchHelperAdapter, leaving the moves
 * themselves to subclasses.
 */
package com.dorvitra.busapp.favourite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.R;
import com.dorvitra.busapp.common.ItemTouchHelperAdapter;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.StopViewHolder> implements ItemTouchHelperAdapter {

    public class StopViewHolder extends RecyclerView.ViewHolder {

        public View layout;
        public TextView txtNickname;
        public TextView textSubtitle;
        public ImageButton buttonDelete;
        public ImageView buttonReorder;

        public StopViewHolder(View layout) {
            super(layout);
            this.layout = layout;
            txtNickname = layout.findViewById(R.id.text_stop_nickname);
            textSubtitle = layout.findViewById(R.id.text_subtitle);
            buttonDelete = layout.findViewById(R.id.button_delete);
            buttonReorder = layout.findViewById(R.id.button_reorder);
        }
    }

    public boolean editMode = false;
    public FavouritesInterface mInterface;

    @Override
    public int getItemCount() {
        // With no list of its own the base reports no rows; subclasses override this with their
        // data size.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull StopViewHolder holder, int position) {
        if (editMode) {
            holder.buttonDelete.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden control's space, so the row layout does
            // not shift when edit mode changes.
            holder.buttonReorder.setVisibility(View.INVISIBLE);
        } else {
            holder.buttonDelete.setVisibility(View.INVISIBLE);
            holder.buttonReorder.setVisibility(View.VISIBLE);
        }

    }

    @NonNull
    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_favourites_adapter, parent, false
        );
        return new StopViewHolder(view);
    }

    public void toggleEditMode() {
        editMode = !editMode;
        // Every row must be rebound, because button visibility is only set in onBindViewHolder.
        notifyDataSetChanged();
    }

    public void toggleEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }


    // MARK: - ItemTouchHelperAdapter

    @Override
    public void onItemMove(int fromPosition, int toPosition) {}

    @Override
    public void onItemDismiss(int position) {}
}
