/*
 * Shows upcoming departures at a stop: each row gives the route short name, headsign, arrival time
 * in the user's 12 or 24 hour format, a delay label with a tinted icon, minutes to arrival, and
 * vehicle icons tinted from real-time data. onBindViewHolder stores each StopTime on its row as a
 * tag, and the click listener set once per holder reads that tag back and passes it to
 * StopTimeSelectedInterface, so a recycled row reports whatever it was last bound to. The activity
 * serves as the Context for preference, colour and text lookups, and updateData swaps the list and
 * redraws all rows.
 */
package com.dorvitra.busapp.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.MainActivity;
import com.dorvitra.busapp.R;
import com.dorvitra.busapp.callback.StopTimeSelectedInterface;
import com.dorvitra.busapp.data.model.OccupancyStatus;
import com.dorvitra.busapp.data.model.stoptime.StopTime;
import com.dorvitra.busapp.helper.SharedPreferenceHelper;
import com.dorvitra.busapp.helper.TimeHelper;

import java.util.List;

public class StopTimeAdapter extends RecyclerView.Adapter<StopTimeAdapter.StopTimeVH>
{
    /**
     * Kept as given; getData hands back this same list rather than a copy.
     */
    private List<StopTime> data;
    private MainActivity activity;
    private StopTimeSelectedInterface stopTimeSelectedInterface;

    class StopTimeVH extends RecyclerView.ViewHolder
    {
        TextView routeShortName;
        TextView tripHeadsign;
        TextView arrivalTimeText;
        TextView delayText;
        TextView timeToArrival;

        ImageView airConditionImage;
        ImageView wheelchairImage;
        ImageView occupancyImage1;
        ImageView occupancyImage2;
        ImageView occupancyImage3;

        LinearLayout stopTimeRow;

        public StopTimeVH(View view)
        {
            super(view);

            this.arrivalTimeText = view.findViewById(R.id.text_arrival_time);
            this.routeShortName = view.findViewById(R.id.text_bus_short_name);
            this.delayText = view.findViewById(R.id.text_delay);
            this.timeToArrival = view.findViewById(R.id.text_time_to_arrival);
            this.tripHeadsign = view.findViewById(R.id.text_trip_headsign);
            this.occupancyImage1 = view.findViewById(R.id.imageview_occupancy_1);
            this.occupancyImage2 = view.findViewById(R.id.imageview_occupancy_2);
            this.occupancyImage3 = view.findViewById(R.id.imageview_occupancy_3);
            this.wheelchairImage = view.findViewById(R.id.imageview_wheelchair);
            this.airConditionImage = view.findViewById(R.id.imageview_aircon);
            this.stopTimeRow = view.findViewById(R.id.linear_layout_stop_time_row);

            // Attached once when the holder is created rather than on every bind, so it finds the
            // current item through the row's tag.
            this.stopTimeRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The tap is ignored when no callback was given, when the row has not been
                    // bound yet and so has no tag, or when the tag is not a StopTime.
                    if(stopTimeSelectedInterface == null)
                        return;

                    if(stopTimeRow.getTag() == null)
                        return;

                    if(!(stopTimeRow.getTag() instanceof StopTime))
                        return;

                    stopTimeSelectedInterface.onStopTimeSelected((StopTime) stopTimeRow.getTag());
                }
            });
        }
    }

    public StopTimeAdapter(List<StopTime> data, MainActivity activity, StopTimeSelectedInterface stopTimeSelectedInterface)
    {
        this.data = data;
        this.activity = activity;
        this.stopTimeSelectedInterface = stopTimeSelectedInterface;
    }

    private void setArrivalTime(StopTimeVH stopTimeVH, StopTime stopTime)
    {
        // The format preference is read on every bind, so a change shows on rows as they are next
        // bound.
        if(SharedPreferenceHelper.is24HourTimeFormat(this.activity))
            stopTimeVH.arrivalTimeText.setText(TimeHelper.format24Hour(stopTime.arrivalTime));
        else
            stopTimeVH.arrivalTimeText.setText(TimeHelper.convert24HourFormatTo12(stopTime.arrivalTime));
    }

    private void setFilterOnImageView(ImageView img, int color)
    {
        // SRC_IN keeps the image's own shape and alpha but replaces its colour with the tint;
        // color is a resource id resolved through the activity.
        img.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this.activity, color), PorterDuff.Mode.SRC_IN));
    }

    private void setFilterOnStopTimeDrawable(TextView delayText, int color)
    {
        // getCompoundDrawables returns four slots (start or left, top, end or right, bottom) and
        // empty slots are null, so only the drawables actually set get tinted.
        for(Drawable img: delayText.getCompoundDrawables())
        {
            if(img == null)
                continue;

            img.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this.activity, color), PorterDuff.Mode.SRC_IN));
        }

    }

    /**
     * The same list the adapter binds from, so changes made to it by the caller show only after a
     * notify call.
     */
    public List<StopTime> getData()
    {
        return this.data;
    }

    @Override
    public int getItemCount()
    {
        return this.data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StopTimeVH holder, int position)
    {
        StopTime stopTime = this.data.get(position);

        holder.routeShortName.setText(stopTime.routeShortName);
        holder.tripHeadsign.setText(stopTime.tripHeadsign);

        // The delay icon's colour follows the sign of the delay: a delay of -1 gives dark green, 0
        // gives green, and 1 or more gives the primary colour.
        if(stopTime.hasRealTime())
        {
            holder.delayText.setText(TimeHelper.getDelayText(this.activity, stopTime.delay));

            if(stopTime.delay < 0)
                setFilterOnStopTimeDrawable(holder.delayText, R.color.green_dark);
            else if(stopTime.delay == 0)
                setFilterOnStopTimeDrawable(holder.delayText, R.color.green);
            else
                setFilterOnStopTimeDrawable(holder.delayText, R.color.colorPrimary);

            setArrivalTime(holder, stopTime);
        }
        else
        {
            // Without real-time data the icon turns grey and the label says the time is not real
            // time, while the arrival time is still shown.
            setFilterOnStopTimeDrawable(holder.delayText, R.color.grey);
            setArrivalTime(holder, stopTime);

            holder.delayText.setText(R.string.label_not_real_time);
        }

        // occupancy status
        if(stopTime.hasRealTime() )
        {
            // The three icons act as a gauge filled from the right: many seats darkens one, few
            // seats two, standing room only all three, and an empty bus none.
            if(stopTime.vehiclePosition.getOccupancyStatus() == OccupancyStatus.MANY_SEATS_AVAILABLE)
            {
                setFilterOnImageView(holder.occupancyImage1, R.color.grey);
                setFilterOnImageView(holder.occupancyImage2, R.color.grey);
                setFilterOnImageView(holder.occupancyImage3, R.color.text_dark);
            }
            else if(stopTime.vehiclePosition.getOccupancyStatus() == OccupancyStatus.FEW_SEATS_AVAILABLE)
            {
                setFilterOnImageView(holder.occupancyImage1, R.color.grey);
                setFilterOnImageView(holder.occupancyImage2, R.color.text_dark);
                setFilterOnImageView(holder.occupancyImage3, R.color.text_dark);
            }
            else if(stopTime.vehiclePosition.getOccupancyStatus() == OccupancyStatus.STANDING_ROOM_ONLY)
            {
                setFilterOnImageView(holder.occupancyImage1, R.color.text_dark);
                setFilterOnImageView(holder.occupancyImage2, R.color.text_dark);
                setFilterOnImageView(holder.occupancyImage3, R.color.text_dark);
            }
            else
            {
                // Any other occupancy status, including ones not named above, leaves all three
                // gauge icons grey.
                setFilterOnImageView(holder.occupancyImage1, R.color.grey);
                setFilterOnImageView(holder.occupancyImage2, R.color.grey);
                setFilterOnImageView(holder.occupancyImage3, R.color.grey);
            }

            // wheelchair status
            if(stopTime.vehiclePosition.wheelChairAccessible > 0)
                setFilterOnImageView(holder.wheelchairImage, R.color.nav_selected);
            else
                setFilterOnImageView(holder.wheelchairImage, R.color.grey);

            // aircon status
            if(stopTime.vehiclePosition.airConditioned)
            {
                setFilterOnImageView(holder.airConditionImage, R.color.nav_selected);
            }
            else
            {
                setFilterOnImageView(holder.airConditionImage, R.color.grey);
            }
        }
        else
        {
            // Every vehicle icon is reset to grey here because holders are reused and would
            // otherwise keep the tint from their previous stop time.
            setFilterOnImageView(holder.airConditionImage, R.color.grey);
            setFilterOnImageView(holder.wheelchairImage, R.color.grey);

            setFilterOnImageView(holder.occupancyImage1, R.color.grey);
            setFilterOnImageView(holder.occupancyImage2, R.color.grey);
            setFilterOnImageView(holder.occupancyImage3, R.color.grey);
        }

        // Set on every bind so the listener created in the holder reports the stop time now shown
        // in this row.
        holder.stopTimeRow.setTag(stopTime);
        // StopTime works out the minutes-to-arrival text itself, using the activity for its text
        // resources.
        holder.timeToArrival.setText(stopTime.getMinutesToArrivalText(this.activity));
    }

    @NonNull
    @Override
    public StopTimeVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Rows are inflated without attaching to the parent, which RecyclerView requires because
        // it adds each row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_stop_times_adapter, parent, false);
        return new StopTimeVH(v);
    }

    /**
     * Replaces the list wholesale and redraws every row; the old list is no longer referenced by
     * the adapter.
     */
    public void updateData(List<StopTime> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }
}
