package com.dorvitra.busapp.helper;

import android.content.Context;

import com.dorvitra.busapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {

    private static final int SECONDS_PER_MINUTE = 60;
    private static final int MINIMUM_MINUTES = 1;

    /**
     * Converts 24 hour format to 12 hour format
     *
     * @param twentyFourHour in 24 format HH:mm
     * @return String "13:00" -> "01:00"
     */
    public static String convert24HourFormatTo12(String twentyFourHour) {
        // The formatters are created per call because SimpleDateFormat is not thread-safe. Output
        // has no AM/PM marker, so "13:00" and "01:00" both give "01:00", and "00:30" gives
        // "12:30". Lenient parsing rolls "25:00" to "01:00". Unparseable input returns null.
        final SimpleDateFormat twentyFourHourSDF = new SimpleDateFormat("HH:mm");
        final SimpleDateFormat twelveHourSDF = new SimpleDateFormat("hh:mm");
        try {
            final Date dateObj = twentyFourHourSDF.parse(twentyFourHour);
            return twelveHourSDF.format(dateObj);
        } catch (final ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param twentyFourHour in 24 format HH:mm
     * @return String
     */
    public static String format24Hour(String twentyFourHour) {
        // Parses and formats with the same HH:mm pattern, so the result stays in 24-hour form with
        // padded fields: "9:05" becomes "09:05". Returns null if parsing fails.
        final SimpleDateFormat twentyFourHourSDF = new SimpleDateFormat("HH:mm");
        try {
            final Date dateObj = twentyFourHourSDF.parse(twentyFourHour);
            return twentyFourHourSDF.format(dateObj);
        } catch (final ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the sanitized delay string
     * @param delay (seconds)
     * @return string (4 min late)
     */
    public static String getDelayText(Context context, long delay) {
        // Only an exact 0 reads "on time". Positive delays are late and negative delays are early.
        if(delay != 0) {
            return secondsToMinutesString(delay);

        } else {
            return context.getString(R.string.label_on_time);
        }
    }

    /**
     * Converts seconds to minutes
     * @param delay (seconds)
     * @return minutes
     */
    public static int secondsToMinutes(long delay) {
        long delayAbs = Math.abs(delay);
        // Any delay up to one minute, either sign, is reported as 1 minute. Above that it rounds
        // up: 61 s gives 2, 120 s gives 2, 121 s gives 3.
        if(delayAbs <= SECONDS_PER_MINUTE) {
            return MINIMUM_MINUTES;
        }
        return (int) Math.ceil(delayAbs / (double) SECONDS_PER_MINUTE);
    }

    /**
     * Returns the delayed minutes and if it's late or early
     * 4 min (late)
     * @param delay (seconds)
     * @return minutes
     */
    private static String secondsToMinutesString(long delay) {
        long delayAbs = Math.abs(delay);
        // Same rounding as secondsToMinutes. For example, -90 gives "2 min early".
        if(delayAbs <= SECONDS_PER_MINUTE) {
            return String.valueOf(MINIMUM_MINUTES) + " min " + (delay > 0 ? "late" : "early");
        } else {
            return (int) Math.ceil(delayAbs / (double) SECONDS_PER_MINUTE) + " min " + (delay > 0 ? "late" : "early");
        }
    }
}
