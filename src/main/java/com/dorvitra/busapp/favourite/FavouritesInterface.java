/*
 * Callbacks that the favourites adapters use to report deletes, drag reorders and taps to their
 * host. Selections take the base Route and BusStop types, and the adapters pass their favourite
 * entities as these.
 */
package com.dorvitra.busapp.favourite;

import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.data.storage.FavouriteBusStop;
import com.dorvitra.busapp.data.storage.FavouriteRoute;

import java.util.List;

public interface FavouritesInterface {

    void deleteRoute(FavouriteRoute route);

    void deleteStop(FavouriteBusStop favouriteStop);

    void onReorder(List<FavouriteBusStop> favouriteStops);

    void onReorderRoutes(List<FavouriteRoute> favouriteRoutes);

    void routeSelected(Route route);

    void stopSelected(BusStop favouriteStop);
}
