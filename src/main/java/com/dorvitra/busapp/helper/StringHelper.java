/*
 * Checks typed stop and route queries by length and characters, and builds a JSON string holding a
 * point, a limit of 10 and a radius of 500.
 */
package com.dorvitra.busapp.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class StringHelper {

    private static final double RADIUS = 500;

    /**
     * Checks if stop name is valid
     *
     * @param stopname name
     * @return true if valid
     */
    public static boolean isValidBusStop(String stopname) {
        if(stopname == null || stopname.isEmpty() || stopname.length() < 5)
            return false;
        // Digits only and at least five of them: "12345" passes, "1234" fails on length and
        // "12a45" fails the pattern.
        return stopname.matches("[0-9]+");
    }

    public static boolean isValidRouteByShortName(String query) {
        return query != null && !query.isEmpty() && query.length() == 3;
    }

    public static boolean isValidRouteByLongName(String name) {
        return name != null && !name.isEmpty() && name.length() >= 4;
    }

    public static String generateBoundsString(double lat, double lon) {
        try {
            return new JSONObject()
                    .put("lat", lat)
                    .put("lon", lon)
                    .put("limit", 10)
                    .put("radius", RADIUS).toString();
        } catch (JSONException e) {
            // org.json throws this for a NaN or infinite coordinate, and the method then returns
            // null, so callers must handle null.
            e.printStackTrace();
        }

        return null;
    }
}
