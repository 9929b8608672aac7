/*
 * Lists nearby bus stops, each row showing the stop name and the distance text that BusStop
 * formats, and passes a tapped stop to the HomeCardInterface. updateData swaps in a new list and
 * redraws every row. updateInterface replaces the callback, and because click listeners read the
 * field at tap time, rows already bound use the new callback without rebinding.
 */
package com.dorvitra.busapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.R;
import com.dorvitra.busapp.callback.HomeCardInterface;
import com.dorvitra.busapp.data.model.stop.BusStop;

import java.util.List;

public class NearbyStopCardAdapter extends RecyclerView.Adapter<NearbyStopCardAdapter.StopViewHolder>
{
    /**
     * Stored as given by the constructor or updateData and read directly for count and binding.
     */
    public List<BusStop> data;
    private HomeCardInterface mInterface;

    public class StopViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txtNickname;
        public TextView txtDistance;
        public View layout;

        public StopViewHolder(View view)
        {
            super(view);

            this.layout = view;
            this.txtNickname = view.findViewById(R.id.text_stop_nickname);
            this.txtDistance = view.findViewById(R.id.text_distance);
        }
    }

    public NearbyStopCardAdapter(List<BusStop> data, HomeCardInterface homeCardInterface)
    {
        this.data = data;
        this.mInterface = homeCardInterface;
    }

    @Override
    public int getItemCount()
    {
        return this.data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StopViewHolder holder, int position)
    {
        // The stop is captured by the listener below, so each tap reports the stop this row was
        // last bound to.
        final BusStop busStop = this.data.get(position);

        holder.txtNickname.setText(busStop.stopName);
        holder.txtDistance.setText(busStop.distanceToString());

        holder.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // mInterface is read when the tap happens, not at bind time, so a callback set
                // later through updateInterface is the one called.
                mInterface.stopSelected(busStop);
            }
        });
    }

    @NonNull
    @Override
    public StopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_nearby_stop_adapter, parent, false);
        return new StopViewHolder(v);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, as no per-item differences are worked out.
     */
    public void updateData(List<BusStop> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * No redraw is needed, since listeners already attached look up this field on each tap.
     */
    public void updateInterface(HomeCardInterface homeCardInterface)
    {
        this.mInterface = homeCardInterface;
    }
}
