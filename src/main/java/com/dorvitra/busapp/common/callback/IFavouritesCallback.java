/*
 * Callback with two methods, one delivering a list of favourite routes and the other a list of
 * favourite stops.
 */
package com.dorvitra.busapp.common.callback;

import com.dorvitra.busapp.data.storage.FavouriteBusStop;
import com.dorvitra.busapp.data.storage.FavouriteRoute;

import java.util.List;

public interface IFavouritesCallback {
    void onRoutesEvent(List<FavouriteRoute> favouriteRoutes);
    void onStopsEvent(List<FavouriteBusStop> favouriteRoutes);
}
