/*
 * Declares two callbacks that report a chosen bus stop or a chosen route.
 */
package com.dorvitra.busapp.callback;

import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.data.model.stop.BusStop;

public interface HomeCardInterface {
    void stopSelected(BusStop stop);
    void routeSelected(Route route);
}
