/*
 * Reads and flips the app's display preferences (24-hour clock, showing past trips) and reads the
 * transit server URL, all from the preferences private to the given activity. Each toggle reads
 * the stored boolean, treating a missing key as false, then writes its negation and commits
 * synchronously, so a read made right after a toggle sees the new value.
 */
package com.dorvitra.busapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class SharedPreferenceHelper {

    public static boolean is24HourTimeFormat(AppCompatActivity activity) {
        // getPreferences names the store after the activity's class, so reads and toggles share
        // values only when they are passed the same activity.
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getBoolean("is_24_hour", false);
    }

    /**
     * The transit server's WebSocket URL: the "transit_server_url" setting, or defaultUrl while
     * it is unset.
     */
    public static String transitServerUrl(AppCompatActivity activity, String defaultUrl) {
        return activity.getPreferences(Context.MODE_PRIVATE).getString("transit_server_url", defaultUrl);
    }

    public static boolean showPastTrips(AppCompatActivity activity) {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getBoolean("showPastTrips", false);
    }

    public static void toggleShowPastTrips(AppCompatActivity activity) {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        boolean showPastTrips = sharedPref.getBoolean("showPastTrips", false);
        editor.putBoolean("showPastTrips", !showPastTrips);
        editor.commit();
    }

    public static void toggleTimeFormat(AppCompatActivity activity) {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        boolean is24Hour = sharedPref.getBoolean("is_24_hour", false);
        editor.putBoolean("is_24_hour", !is24Hour);
        editor.commit();
    }
}
