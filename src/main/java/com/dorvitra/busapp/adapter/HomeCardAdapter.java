/*
 * Shows a list of either bus stops or routes in one shared card layout, with the card type given
 * at construction deciding how each element of the untyped list is cast and shown.
 * onCreateViewHolder inflates the same row layout for every position, and onBindViewHolder picks
 * its branch from the card type, fills the text views and makes a tap on the row pass that element
 * to the HomeCardInterface. The list must hold only BusStop objects for the stop card types and
 * only Route objects for the route types, or the cast in binding throws ClassCastException.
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
import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.fragment.HomeCardFragment;

import java.util.List;

public class HomeCardAdapter extends RecyclerView.Adapter<HomeCardAdapter.HomeCardVH>
{
    /**
     * Read directly by getItemCount and binding; the constructor stores the caller's list as
     * given.
     */
    public List<Object> data;
    /**
     * Fixed for the adapter's lifetime; a card type other than the four checked in binding leaves
     * the inflated row unfilled.
     */
    private HomeCardFragment.CARD_TYPE cardType;
    private HomeCardInterface mInterface;

    public HomeCardAdapter(List<Object> data, HomeCardFragment.CARD_TYPE cardType, HomeCardInterface homeCardInterface)
    {
        this.data = data;
        this.cardType = cardType;
        this.mInterface = homeCardInterface;
    }

    @Override
    public int getItemCount()
    {
        return this.data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HomeCardVH holder, int position)
    {
        // Stop rows use only the plain title, hiding the bold title and subtitle.
        if(this.cardType == HomeCardFragment.CARD_TYPE.RECENT_STOPS || this.cardType == HomeCardFragment.CARD_TYPE.FAVOURITE_STOPS)
        {
            final BusStop busStop = (BusStop) this.data.get(position);

            holder.labelNormal.setText(busStop.stopName);
            holder.labelBold.setVisibility(View.GONE);
            holder.subtitle.setVisibility(View.GONE);

            holder.layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // With no callback set, tapping a stop row does nothing.
                    if(mInterface != null)
                        mInterface.stopSelected(busStop);
                }
            });
        }
        else if(this.cardType == HomeCardFragment.CARD_TYPE.RECENT_ROUTES || this.cardType == HomeCardFragment.CARD_TYPE.FAVOURITE_ROUTES)
        {
            // Route rows show the short name in the bold title with the direction as subtitle,
            // hiding the plain title.
            final Route route = (Route) this.data.get(position);

            holder.labelBold.setText(route.getRouteShortName());
            holder.subtitle.setText(route.getRouteDirection());
            holder.labelNormal.setVisibility(View.GONE);

            holder.layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mInterface.routeSelected(route);
                }
            });
        }
    }

    @NonNull
    @Override
    public HomeCardVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // One layout serves both kinds of card; binding decides which of its text views stay
        // visible.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_stop_adapter, parent, false);
        return new HomeCardVH(v);
    }

    public class HomeCardVH extends RecyclerView.ViewHolder
    {
        public TextView labelNormal;
        public TextView labelBold;
        public TextView subtitle;
        public View layout;

        /**
         * Looks up the text views once per holder so binding avoids searching the view tree, and
         * keeps the root view so the whole row takes taps.
         */
        public HomeCardVH(View view)
        {
            super(view);

            this.layout = view;
            this.labelNormal = view.findViewById(R.id.text_title_normal);
            this.labelBold = view.findViewById(R.id.text_title_bold);
            this.subtitle = view.findViewById(R.id.text_subtitle);
        }
    }
}
