/*
 * Pins down the text and rules that TimeHelper, StringHelper, StopTime and Stops produce. These
 * include 12- and 24-hour times, delay and countdown wording, which search a query is sent to, the
 * nearby-stops request, and the distance ordering and labels of stops. It needs only the
 * application context for string resources, with no activity or server.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.data.model.stop.Stops;
import com.dorvitra.busapp.data.model.stoptime.StopTime;
import com.dorvitra.busapp.helper.StringHelper;
import com.dorvitra.busapp.helper.TimeHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Times, countdowns, query routing and stop order that the search, stop-times and nearby jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timesInTwelveAndTwentyFourHours() {
        // 13:05:00 becomes 01:05, with the seconds dropped and no AM or PM. Midnight's 00 becomes
        // 12.
        assertEquals("01:05", TimeHelper.convert24HourFormatTo12("13:05:00"));
        assertEquals("12:30", TimeHelper.convert24HourFormatTo12("00:30"));
        assertEquals("13:05", TimeHelper.format24Hour("13:05:00"));
        // A one-digit hour is padded, so 9:05:00 gives 09:05.
        assertEquals("09:05", TimeHelper.format24Hour("9:05:00"));
    }

    @Test
    public void delayTexts() {
        assertEquals("On time", TimeHelper.getDelayText(context, 0));
        // Late delays round up to whole minutes, so 60 s gives 1 and 61 s gives 2. Early delays
        // round away from zero too, so -90 s gives 2 and -1 s gives 1.
        assertEquals("1 min late", TimeHelper.getDelayText(context, 60));
        assertEquals("2 min late", TimeHelper.getDelayText(context, 61));
        assertEquals("2 min early", TimeHelper.getDelayText(context, -90));
        assertEquals("1 min early", TimeHelper.getDelayText(context, -1));
    }

    private String countdown(long secondsAhead) {
        StopTime stopTime = new StopTime();
        // The extra half second keeps the arrival above the whole number of seconds asked for,
        // even after the time spent before the text is computed.
        stopTime.realArrivalTimeInMS = System.currentTimeMillis() + secondsAhead * 1000 + 500;
        return stopTime.getMinutesToArrivalText(context);
    }

    @Test
    public void countdownTexts() {
        // Two seconds in the past reads "Missed", 30 s ahead reads "now", and 150 s, which is 2.5
        // min, shows "2 min". 5400 s is 90 min and shows "1 hr".
        assertEquals("Missed", countdown(-2));
        assertEquals("now", countdown(30));
        assertEquals("2 min", countdown(150));
        assertEquals("1 hr", countdown(5400));
    }

    @Test
    public void queriesGoToStopOrRouteSearch() {
        // Exactly five digits count as a stop id, so four digits or a letter fail.
        assertTrue(StringHelper.isValidBusStop("12345"));
        assertFalse(StringHelper.isValidBusStop("1234"));
        assertFalse(StringHelper.isValidBusStop("12a45"));
        assertTrue(StringHelper.isValidRouteByShortName("M20"));
        // "M20" is accepted as a short name and "M200" is not, while words but not digits count as
        // a long name.
        assertFalse(StringHelper.isValidRouteByShortName("M200"));
        assertTrue(StringHelper.isValidRouteByLongName("Bondi"));
        assertFalse(StringHelper.isValidRouteByLongName("333"));
    }

    @Test
    public void nearbyBoundsAskForTenStopsWithin500Metres() throws Exception {
        // The bounds string is JSON carrying the given latitude, a limit of 10 and a radius of
        // 500.
        JSONObject bounds = new JSONObject(StringHelper.generateBoundsString(-33.88, 151.2));
        assertEquals(10, bounds.getInt("limit"));
        assertEquals(500, bounds.getDouble("radius"), 0);
        assertEquals(-33.88, bounds.getDouble("lat"), 0);
    }

    @Test
    public void stopsOrderedNearestFirstOnlyWithALocation() {
        Stops stops = new Stops();
        BusStop far = new BusStop("1", "Far", -33.90, 151.20);
        BusStop near = new BusStop("2", "Near", -33.8832, 151.2063);
        BusStop middle = new BusStop("3", "Middle", -33.886, 151.2063);
        stops.stopList.addAll(Arrays.asList(far, near, middle));
        stops.orderByDistance(null);
        // Without a location the order is left as inserted.
        assertEquals(Arrays.asList(far, near, middle), stops.stopList);
        Location here = new Location("test");
        here.setLatitude(-33.8832);
        here.setLongitude(151.2062);
        stops.orderByDistance(here);
        // About 9 m, 310 m and 1.9 km from here: near differs by 0.0001 degrees of longitude,
        // about 9.2 m at this latitude, which shows as "9 m".
        assertEquals(Arrays.asList(near, middle, far), stops.stopList);
        assertEquals("9 m", near.distanceToString());
    }

    @Test
    public void aLoneStopGetsItsRealDistance() {
        Stops stops = new Stops();
        BusStop lone = new BusStop("1", "Bondi Junction Station", -33.8915, 151.2480);
        // With distanceTo at 0, the label must come from setDistanceToValues. Here 0.0002 degrees
        // of latitude is about 22 m and 0.0005 degrees of longitude about 46 m, together about 51
        // m.
        lone.distanceTo = 0; // as Gson leaves a received stop
        stops.stopList.add(lone);
        Location here = new Location("test");
        here.setLatitude(-33.8913);
        here.setLongitude(151.2475);
        stops.setDistanceToValues(here);
        assertEquals("51 m", lone.distanceToString());
    }
}
