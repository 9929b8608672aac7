/*
 * Fills the settings list with one row per Settings constant, in declaration order, and routes row
 * taps to the host's SettingsInterface. Binding stores the row's constant as the view's tag. The
 * click listener is attached once per view holder and reads that tag at tap time, so a recycled
 * view acts on the row it currently shows. The time-format and past-trips rows build their labels
 * from stored preferences, so after either toggle the adapter redraws every row to show the new
 * state.
 */
package com.dorvitra.busapp.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.R;
import com.dorvitra.busapp.helper.SharedPreferenceHelper;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsView> {

    /**
     * Source of the row strings, the icons and the preferences read for the two toggle labels.
     */
    private AppCompatActivity activity;
    private SettingsInterface mSettingsInterface;

    public SettingsAdapter(SettingsInterface settingsInterface, AppCompatActivity activity) {
        this.activity = activity;
        this.mSettingsInterface = settingsInterface;
    }

    @Override
    public int getItemCount() {
        // Six constants give six rows; a new constant adds a row, but it needs a case in both
        // switches to get a label and an action.
        return Settings.values().length;
    }

    @Override
    public void onBindViewHolder(SettingsView holder, int position) {
        Settings setting = Settings.values()[position];

        // Re-tagged on every bind because holders are reused for different positions.
        holder.itemView.setTag(setting);

        switch (setting) {
            case UNLOCK_PREMIUM:
                holder.textViewName.setText(activity.getText(R.string.setting_label_unlock_premium));
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_icon_settings_premium));
                break;
            case RATE_US:
                holder.textViewName.setText(activity.getText(R.string.setting_rate));
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_icon_settings_rating));
                break;
            case FEEDBACK:
                holder.textViewName.setText(activity.getText(R.string.setting_label_help));
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_icon_settings_feedback));
                break;
            case TIME_FORMAT:
                holder.textViewName.setText(getTimeFormatString());
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_icon_settings_time));
                break;
            case PRIVACY:
                holder.textViewName.setText(activity.getText(R.string.setting_label_privacy));
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_icon_settings_privacy));
                break;
            case REMOVE_OLD:
                // For example, when past trips are shown, "ON" is substituted into the
                // setting_label_show_past format string.
                String status = SharedPreferenceHelper.showPastTrips(activity) ? "ON" : "OFF";
                String title = String.format(activity.getText(R.string.setting_label_show_past).toString(), status);
                holder.textViewName.setText(title);
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_icon_settings_past_trips));
                break;
        }
    }

    @Override
    public SettingsView onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.layout_settings, parent, false);

        return new SettingsView(v);
    }

    /**
     * Get: 12 or 24 hour
     *
     * @return 12/24
     */
    private String getTimeFormatPreferenceAsString() {
        // A missing preference counts as 12 hour.
        return SharedPreferenceHelper.is24HourTimeFormat(activity) ? "24 hour" : "12 hour";
    }

    private String getTimeFormatString() {
        String format = activity.getText(R.string.setting_time).toString();
        // The setting_time resource is a format string whose placeholder receives "24 hour" or "12
        // hour".
        return String.format(format, getTimeFormatPreferenceAsString());
    }

    /**
     * Callback when an item in the list is selected
     *
     * @param setting selected setting
     */
    private void settingSelected(Settings setting) {
        switch (setting) {
            case UNLOCK_PREMIUM:
                mSettingsInterface.purchasePremium();
                break;
            case RATE_US:
                mSettingsInterface.rateUs();
                break;
            case FEEDBACK:
                mSettingsInterface.help();
                break;
            case PRIVACY:
                mSettingsInterface.privacy();
                break;
            case TIME_FORMAT:
                mSettingsInterface.toggleTimeFormat();
                // Rebinds all rows so the time label is rebuilt from the preference; the change
                // itself is left to the interface call above.
                notifyDataSetChanged();
                break;
            case REMOVE_OLD:
                mSettingsInterface.toggleShowPastTrips();
                // The same redraw for the past-trips label, which is rebuilt from
                // SharedPreferenceHelper.showPastTrips.
                notifyDataSetChanged();
                break;
        }
    }

    public class SettingsView extends RecyclerView.ViewHolder {
        /**
         * Set to the same view that the base class receives.
         */
        public View itemView;
        public TextView textViewName;
        public ImageView imageView;

        public SettingsView(View v) {
            super(v);
            itemView = v;
            textViewName = v.findViewById(R.id.text_name);
            imageView = v.findViewById(R.id.image_settings_icon);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Settings constant stored by onBindViewHolder.
                    Settings setting = (Settings) v.getTag();
                    settingSelected(setting);
                }
            });
        }
    }
}
