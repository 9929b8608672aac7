/*
 * Represents one scheduled arrival at a stop, parsed from JSON, and turns its clock-time string
 * into an absolute epoch time. calculateRealTimes must run first. It normalises arrivalTime, adds
 * any live delay, shifts the time across midnight and fills realArrivalTime and
 * realArrivalTimeInMS. The countdown, departure and text methods all read those fields. Times are
 * parsed and formatted in the Australia/Sydney zone.
 */
package com.dorvitra.busapp.data.model.stoptime;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.dorvitra.busapp.R;
import com.dorvitra.busapp.data.model.vehiclePosition.VehiclePosition;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class StopTime implements Serializable {

    /**
     * Arrival hours at or above this are wrapped by subtracting it, e.g. "25:10:00" becomes
     * "1:10:00", without a leading zero.
     */
    public static int MIDNIGHT_HOUR = 24;

    @SerializedName("stop_id")
    public int stopId;

    @SerializedName("route_short_name")
    public String routeShortName;

    @SerializedName("shape_id")
    public int shapeId;

    @SerializedName("trip_id")
    public int tripId;

    @SerializedName("route_direction")
    public String routeDirection;

    @SerializedName("vehicle_data")
    public VehiclePosition vehiclePosition;

    @SerializedName("wheelchair_accessible")
    public int wheelchairAccessible;

    @SerializedName("trip_headsign")
    public String tripHeadsign;

    @SerializedName("arrival_time")
    public String arrivalTime;

    /**
     * Seconds of delay; -1 marks no live delay, as hasRealTime checks.
     */
    @SerializedName("delay")
    public long delay;

    @SerializedName("real_arrival_time")
    public String realArrivalTime;

    /**
     * Epoch milliseconds of the computed arrival, set by calculateRealTimes and read by the
     * countdown methods.
     */
    @SerializedName("real_arrival_time_ms")
    public long realArrivalTimeInMS;

    public void calculateRealTimes(Date currentDate, String currentDateStr) {
         // Pads a single-digit hour once, e.g. "7:05:00" to "07:05:00", so the first two
         // characters hold the hour; the field itself is rewritten.
         if (this.arrivalTime.length() < 8) {
            this.arrivalTime = "0" + this.arrivalTime;
        }

        // now is used only for its hour of day, read in the device's default time zone.
        Calendar now = GregorianCalendar.getInstance();
        now.setTime(currentDate);

        // The hour is read before any wrap, so the midnight checks below see the original value
        // such as 25.
        int arrivalTimeHour = Integer.parseInt(this.arrivalTime.substring(0, 2));
        if (arrivalTimeHour >= MIDNIGHT_HOUR) {
            this.arrivalTime = (arrivalTimeHour - MIDNIGHT_HOUR) + this.arrivalTime.substring(2, 8);
        }

        TimeZone sydneyTimeZone = TimeZone.getTimeZone("Australia/Sydney");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        formatter.setTimeZone(sydneyTimeZone);

        try {
            Date arrivalTime = formatter.parse(currentDateStr + " " + this.arrivalTime);

            long timeInMs;
            if (this.hasRealTime()) {
                // Live times add the delay plus one extra minute, e.g. 10:00:00 with a delay of
                // 120 becomes 10:03:00.
                timeInMs = arrivalTime.getTime() + (this.delay * 1000) + 60000;
            } else {
                timeInMs = arrivalTime.getTime();
            }

            // add one day to arrival times after midnight
            if (timeInMs < currentDate.getTime() - 7200000) {
                // Only arrivals more than two hours behind now move forward a day, e.g. at 23:30
                // an arrival at 00:15, parsed as today, is taken as tomorrow.
                timeInMs = timeInMs + 86400000;
            }

            // Just after midnight, an hour-23 arrival parsed on the new date lies almost a day
            // ahead; this pulls it back, e.g. at 00:20 an arrival at 23:50 becomes 30 minutes ago.
            if ((now.get(Calendar.HOUR_OF_DAY) == 0) && (arrivalTimeHour > 22 && arrivalTimeHour < MIDNIGHT_HOUR)) {
                timeInMs = timeInMs - 86400000;
            }
            this.realArrivalTime = formatter.format(new Date(timeInMs));

            this.realArrivalTimeInMS = timeInMs;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public long getSecondsElapsedSinceArrivalTime() {
        // Positive while the arrival lies ahead and negative after it; toSeconds truncates toward
        // zero, so 150500 ms gives 150 and -500 ms gives 0.
        long millis = this.realArrivalTimeInMS - System.currentTimeMillis();
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    public String getMinutesToArrivalText(Context context) {
        long arrivalLength = this.getSecondsElapsedSinceArrivalTime();
        String countdownText;

        // Negative gives "Missed", 0 to 60 gives the now string, under 3600 floors to minutes (150
        // gives "2 min"), and anything larger floors to hours (5400 gives "1 hr").
        if (arrivalLength < 0) {
            countdownText = "Missed";
        } else if (arrivalLength <= 60) {
            countdownText = context.getString(R.string.now);
        } else if (arrivalLength < 3600) {
            countdownText = arrivalLength / 60 + " min";
        } else {
            countdownText = arrivalLength / 3600 + " hr";
        }

        return countdownText;
    }

    public boolean hasDeparted() {
        // Only strictly negative seconds count as departed, so an arrival less than one second
        // past does not.
        return getSecondsElapsedSinceArrivalTime() < 0;
    }

    public boolean hasRealTime() {
        // Needs both a delay other than -1 and vehicle data; either one alone gives false.
        return this.delay != -1 && this.vehiclePosition != null;
    }
}
