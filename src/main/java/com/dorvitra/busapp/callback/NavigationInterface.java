/*
 * Declares callbacks that open a view for a given stop or route, plus stopRunnables.
 */
package com.dorvitra.busapp.callback;

import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.data.model.stop.BusStop;

public interface NavigationInterface {
    void showStopTimesFragment(BusStop stop);
    void showRouteFragment(Route route);
    void stopRunnables();
}
