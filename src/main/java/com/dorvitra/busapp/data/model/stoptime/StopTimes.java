/*
 * Holds the stop-time list from a "stop_times" JSON array and changes it in place. processResponse
 * computes each entry's real arrival against today's date in Sydney. removeDuplicates collapses
 * entries that share a route and an arrival time. removeOldResults drops arrivals more than five
 * minutes past, which relies on realArrivalTimeInMS already being set. sortList orders the entries
 * with StopTimeComparator.
 */
package com.dorvitra.busapp.data.model.stoptime;

import com.google.gson.annotations.SerializedName;
import com.dorvitra.busapp.helper.StopTimeComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class StopTimes {
    /**
     * Five minutes in milliseconds (300000); entries up to this long past their arrival are kept.
     */
    private long MINUTES_SHOW_OLD_RESULTS = 5 * 60 * 1000;

    @SerializedName("stop_times")
    public List<StopTime> stopTimes = new ArrayList<>();

    public void processResponse() {
        TimeZone sydneyTimeZone = TimeZone.getTimeZone("Australia/Sydney");
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(sydneyTimeZone);

        // The instant does not depend on the zone; only dateFormatter's Sydney zone decides which
        // calendar date the arrival strings are parsed against.
        Date currentDate = cal.getTime();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(sydneyTimeZone);
        String currentDateString = dateFormatter.format(currentDate);

        for (StopTime stopTime: this.stopTimes) {
            stopTime.calculateRealTimes(currentDate, currentDateString);
        }
    }

    // keep one trip per route short name and arrival time, preferring a real-time one
    public void removeDuplicates() {
        Map<String, StopTime> mappedByRouteAndTime = new HashMap<>();

        for (StopTime stopTime: this.stopTimes) {
            // arrivalTime is whatever calculateRealTimes left in it, padded or wrapped if that has
            // already run.
            String key = stopTime.routeShortName + stopTime.arrivalTime;
            // A stored entry is replaced unless it has real time, so the first real-time entry for
            // a key wins; without one, the last entry seen stays.
            if (!mappedByRouteAndTime.containsKey(key) || !mappedByRouteAndTime.get(key).hasRealTime()) {
                mappedByRouteAndTime.put(key, stopTime);
            }
        }

        this.stopTimes.clear();
        // Rebuilding from HashMap values leaves the list in hash order, not its former order;
        // sortList restores an order.
        this.stopTimes.addAll(mappedByRouteAndTime.values());
    }

    // remove all results older than 5 minutes
    public void removeOldResults() {
        long currentTime = new Date().getTime();

        Iterator<StopTime> iterator = stopTimes.iterator();
        while (iterator.hasNext()) {
            StopTime stopTime = iterator.next();
            // At 12:00:00, an arrival at 11:54:59 is removed and one at 11:55:00 is kept.
            if (stopTime.realArrivalTimeInMS < (currentTime - MINUTES_SHOW_OLD_RESULTS)) {
                iterator.remove();
            }
        }
    }

    public void sortList() {
        Collections.sort(this.stopTimes, new StopTimeComparator());
    }
}
