/*
 * Plain JUnit checks of StopTime.calculateRealTimes and of the StopTimes list steps
 * removeDuplicates, sortList and removeOldResults. Each test runs with Sydney as the JVM default
 * zone and restores the previous default afterwards. Helpers build StopTime values where a delay
 * of -1 means no live data and any other delay carries a VehiclePosition, and parse "now" as
 * Sydney time.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dorvitra.busapp.data.model.stoptime.StopTime;
import com.dorvitra.busapp.data.model.stoptime.StopTimes;
import com.dorvitra.busapp.data.model.vehiclePosition.VehiclePosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/** The real arrival times and the list rules that stop times (J5) and the route screen (J7) rest on. */
public class StopTimeRulesTest {
    private static final TimeZone SYDNEY = TimeZone.getTimeZone("Australia/Sydney");
    private TimeZone defaultZone;

    @Before
    public void onASydneyDevice() {
        defaultZone = TimeZone.getDefault();
        // Setting the default zone keeps results independent of the machine's zone when the code
        // under test reads the default.
        TimeZone.setDefault(SYDNEY);
    }

    @After
    public void restoreZone() {
        // The previous default is put back so later tests in the same JVM see their own zone.
        TimeZone.setDefault(defaultZone);
    }

    private static Date sydney(String dateTime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The format parses in Sydney time explicitly, whatever the default zone is.
        format.setTimeZone(SYDNEY);
        return format.parse(dateTime);
    }

    private static StopTime stopTime(String route, String arrival, long delay) {
        StopTime stopTime = new StopTime();
        stopTime.routeShortName = route;
        stopTime.arrivalTime = arrival;
        stopTime.delay = delay;
        // Live status is set both ways: a delay of -1 has no vehicle position, and any other delay
        // has one.
        stopTime.vehiclePosition = delay == -1 ? null : new VehiclePosition();
        return stopTime;
    }

    /** The real arrival of arrival (delay in seconds, -1 for none) seen at now (Sydney time). */
    private static String real(String arrival, long delay, String now) throws Exception {
        StopTime stopTime = stopTime("M20", arrival, delay);
        // The service day passed in is the first ten characters of now, its yyyy-MM-dd part.
        stopTime.calculateRealTimes(sydney(now), now.substring(0, 10));
        return stopTime.realArrivalTime;
    }

    @Test
    public void realArrivalTimes() throws Exception {
        // single-digit hours are padded
        assertEquals("2026-12-17 09:05:00", real("9:05:00", -1, "2026-12-17 08:00:00"));
        // hours past 23 belong to the next day, seconds kept
        assertEquals("2026-12-18 01:10:30", real("25:10:30", -1, "2026-12-17 23:30:00"));
        // a live delay counts, plus one minute
        assertEquals("2026-12-17 21:13:00", real("21:10:00", 120, "2026-12-17 21:00:00"));
        // A live delay of -120 s moves 21:11 back two minutes and then forward one, giving 21:10.
        assertEquals("2026-12-17 21:10:00", real("21:11:00", -120, "2026-12-17 21:00:00"));
        // more than two hours past is tomorrow's trip
        assertEquals("2026-12-18 00:30:00", real("00:30:00", -1, "2026-12-17 23:00:00"));
        // just after midnight a 23:xx arrival was yesterday's
        assertEquals("2026-12-17 23:50:00", real("23:50:00", -1, "2026-12-18 00:30:00"));
    }

    @Test
    public void duplicatesKeepTheRealTimeTripThenSortedByRealArrival() {
        StopTimes stopTimes = new StopTimes();
        StopTime scheduled = stopTime("M20", "10:00:00", -1);
        StopTime live = stopTime("M20", "10:00:00", 60);
        StopTime otherLive = stopTime("333", "10:00:00", 0);
        StopTime otherScheduled = stopTime("333", "10:00:00", -1);
        StopTime later = stopTime("M20", "10:10:00", -1);
        // The scheduled copy has the earlier time, 1000 against 2000, yet the live copy must be
        // kept, so duplicates are resolved by live status rather than by time.
        scheduled.realArrivalTimeInMS = 1000;
        live.realArrivalTimeInMS = 2000;
        otherLive.realArrivalTimeInMS = 500;
        later.realArrivalTimeInMS = 3000;
        stopTimes.stopTimes.addAll(Arrays.asList(later, scheduled, live, otherLive, otherScheduled));
        // Duplicates are trips with the same route and arrival; otherScheduled, which has no
        // realArrivalTimeInMS set, goes with its 333 pair, so only otherLive remains for 333.
        stopTimes.removeDuplicates();
        stopTimes.sortList();
        // The three survivors are sorted by realArrivalTimeInMS: 500, 2000, 3000.
        assertEquals(Arrays.asList(otherLive, live, later), stopTimes.stopTimes);
    }

    @Test
    public void resultsOlderThanFiveMinutesAreRemoved() {
        StopTimes stopTimes = new StopTimes();
        StopTime old = stopTime("M20", "10:00:00", -1);
        StopTime recent = stopTime("M20", "10:10:00", -1);
        // Results 6 minutes old are removed and 4 minutes old kept, so the cutoff lies between
        // those two ages.
        old.realArrivalTimeInMS = System.currentTimeMillis() - 6 * 60000;
        recent.realArrivalTimeInMS = System.currentTimeMillis() - 4 * 60000;
        stopTimes.stopTimes.addAll(Arrays.asList(old, recent));
        stopTimes.removeOldResults();
        assertEquals(1, stopTimes.stopTimes.size());
        assertSame(recent, stopTimes.stopTimes.get(0));
    }
}
