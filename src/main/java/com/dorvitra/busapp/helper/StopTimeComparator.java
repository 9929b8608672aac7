/*
 * Orders stop times by real arrival time in milliseconds, earliest first; Long.compare avoids
 * subtraction overflow.
 */
package com.dorvitra.busapp.helper;

import com.dorvitra.busapp.data.model.stoptime.StopTime;

import java.util.Comparator;

public class StopTimeComparator implements Comparator<StopTime> {

    @Override
    public int compare(StopTime o1, StopTime o2) {
        return Long.compare(o1.realArrivalTimeInMS, o2.realArrivalTimeInMS);
    }

}
