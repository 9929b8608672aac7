/*
 * Reads the home-screen card lists and records recently viewed routes and stops, all through the
 * single AppDatabase instance obtained from a Context. getDataByType picks one DAO query per card
 * type and runs on the caller's thread, so it must not run on the main thread if the database
 * forbids main-thread queries. The two save methods instead hand their insert to AsyncTask's
 * background executor and return at once, with no callback and no ordering between successive
 * saves.
 */
package com.dorvitra.busapp.helper

import android.content.Context
import android.os.AsyncTask

import com.dorvitra.busapp.MainActivity
import com.dorvitra.busapp.data.model.route.Route
import com.dorvitra.busapp.data.model.stop.BusStop
import com.dorvitra.busapp.data.storage.AppDatabase
import com.dorvitra.busapp.data.storage.RecentBusStop
import com.dorvitra.busapp.data.storage.RecentRoute
import com.dorvitra.busapp.fragment.HomeCardFragment

class DBHelper {

    companion object{
        /**
         * The when is used as an expression, so every CARD_TYPE value needs a branch; a new card
         * type will not compile until one is added. Each result is copied into a new ArrayList, so
         * callers get a mutable list detached from the DAO's returned collection.
         */
        fun getDataByType(context: Context, type: HomeCardFragment.CARD_TYPE): List<Any>? {
            return when (type) {
                HomeCardFragment.CARD_TYPE.RECENT_STOPS -> ArrayList(AppDatabase.getAppDatabase(context).recentStopsDAO().getAll())
                HomeCardFragment.CARD_TYPE.RECENT_ROUTES -> ArrayList(AppDatabase.getAppDatabase(context).recentRoutesDAO().all)
                HomeCardFragment.CARD_TYPE.FAVOURITE_STOPS -> ArrayList(AppDatabase.getAppDatabase(context).favouriteStopsDAO().top)
                HomeCardFragment.CARD_TYPE.FAVOURITE_ROUTES -> ArrayList(AppDatabase.getAppDatabase(context).favouriteRoutesDAO().top)
            }
        }

        fun saveRecentRoute(mainActivity: MainActivity, route: Route) {
            // The insert runs off the calling thread, so the row may not exist yet when this
            // method returns; a getDataByType call made right afterwards can miss it.
            AsyncTask.execute {
                val recentRoute = RecentRoute(route)
                val db = AppDatabase.getAppDatabase(mainActivity).recentRoutesDAO()
                db.insertAll(recentRoute)
            }
        }

        fun saveRecentStop(mainActivity: MainActivity, busStop: BusStop) {
            // As with saveRecentRoute, this is fire-and-forget, and any failure in the insert is
            // not reported back to the caller.
            AsyncTask.execute {
                val recentBusStop = RecentBusStop(busStop)
                val db = AppDatabase.getAppDatabase(mainActivity).recentStopsDAO()
                db.insertAll(recentBusStop)
            }
        }
    }

}
