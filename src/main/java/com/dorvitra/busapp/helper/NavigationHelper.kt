/*
 * Keeps two layers of fragments above a bottom navigation bar. Top-level pages live in the main
 * container and are switched by showing and hiding cached fragments, with the visible one recorded
 * as the primary navigation fragment. Detail pages are added to the secondary container, and their
 * kinds are pushed onto an in-memory stack whose last entry names the page on top. Each push hides
 * whatever the stack says is visible. backPressed removes the top page, shows the one beneath it,
 * and restores the main container once the stack is empty. setupBottomNav must run first, because
 * it assigns the navigation view that the visibility methods use.
 */
package com.dorvitra.busapp.helper

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dorvitra.busapp.R
import com.dorvitra.busapp.callback.NavigationInterface
import com.dorvitra.busapp.data.model.route.Route
import com.dorvitra.busapp.data.model.stop.BusStop
import com.dorvitra.busapp.fragment.CoreFragment
import com.dorvitra.busapp.fragment.FavouriteParentFragment
import com.dorvitra.busapp.fragment.MainFragment
import com.dorvitra.busapp.fragment.MapFragment
import com.dorvitra.busapp.fragment.MultipleRouteFragment
import com.dorvitra.busapp.fragment.StopTimesFragment
import com.dorvitra.busapp.settings.SettingsFragment

/**
 * The two containers swap between VISIBLE and GONE. navigationInterface is handed to the Home and
 * Map pages and is told to stop its runnables when the last detail page is closed.
 */
class NavigationHelper(private val mainContainer: FrameLayout,
    private val secondaryContainer: FrameLayout,
    private val supportFragmentManager: FragmentManager,
    private val navigationInterface: NavigationInterface) {

    /**
     * Assigned only in setupBottomNav; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navigation: BottomNavigationView

    /**
     * Null until the first showFragment call, so that first call never returns early.
     */
    private var selectedPage: NavigationPage? = null
    /**
     * Holds page kinds, not fragments; the fragment is found again by tag, so two entries of the
     * same kind share one tag and cannot be told apart.
     */
    private var secondaryNavigationStack: ArrayList<SecondaryNavigationPage> = arrayListOf()

    /**
     * Returning false for an unknown item leaves the bar's selection unchanged.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        val navigationPage = when (item.itemId) {
            R.id.navigation_home -> NavigationPage.HOME
            R.id.navigation_map -> NavigationPage.MAP
            R.id.navigation_favourite -> NavigationPage.FAVOURITES
            R.id.navigation_settings -> NavigationPage.SETTINGS
            else -> return@OnNavigationItemSelectedListener false
        }
        showFragment(navigationPage)
        true
    }

    /**
     * The tags must match those passed to add in the push methods; ROUTE uses the literal that
     * showRouteFragment adds with.
     */
    private fun getFragmentByType(selectedSecondaryPage: SecondaryNavigationPage): Fragment? {
        val fragmentTag = when(selectedSecondaryPage) {
            SecondaryNavigationPage.STOP_TIMES -> StopTimesFragment::class.java.canonicalName
            SecondaryNavigationPage.ROUTE -> "RouteFragment"
            SecondaryNavigationPage.MULTIPLE_ROUTE -> MultipleRouteFragment::class.java.canonicalName
        }
        return supportFragmentManager.findFragmentByTag(fragmentTag)
    }

    /**
     * With an empty stack the covered page is the current top-level fragment; otherwise it is the
     * detail page named by the last stack entry.
     */
    private fun hidePreviousFragment(fragmentTransaction: FragmentTransaction) {
        val previousFragment = if (secondaryNavigationStack.size == 0) {
            supportFragmentManager.primaryNavigationFragment
        } else {
            getFragmentByType(secondaryNavigationStack.last())
        }
        previousFragment?.let {
            fragmentTransaction.hide(it)
        }

        (previousFragment as? CoreFragment)?.let {
            it.fragmentHidden()
        }
    }

    private fun setSecondLevelViews() {
        secondaryContainer.visibility = View.VISIBLE
        mainContainer.visibility = View.GONE
        navigation.visibility = View.GONE
    }

    /**
     * Example: the first tap on Map finds no "MAP" tag, creates MapFragment, adds it, hides the
     * Home primary and makes Map primary. A later tap on Home finds "HOME" and shows it. Tapping
     * the selected page again does nothing.
     */
    private fun showFragment(page: NavigationPage) {
        if (page == selectedPage) {
            return
        }
        this.selectedPage = page
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragmentTag = page.name
        var fragment = supportFragmentManager.findFragmentByTag(fragmentTag)

        if (fragment == null) {
            when(page) {
                NavigationPage.HOME -> fragment = MainFragment.newInstance(navigationInterface)
                NavigationPage.MAP -> fragment = MapFragment.newInstance(navigationInterface)
                NavigationPage.FAVOURITES -> fragment = FavouriteParentFragment()
                NavigationPage.SETTINGS -> fragment = SettingsFragment.newInstance()
            }
            // The when covers every enum value, so fragment is non-null here.
            fragmentTransaction.add(mainContainer.id, fragment!!, fragmentTag)
        } else {
            fragmentTransaction.show(fragment)
        }

        val currentPrimaryFragment = supportFragmentManager.primaryNavigationFragment
        // On the first call there is no primary yet, and a re-shown page must not be hidden in its
        // own transaction.
        if (currentPrimaryFragment != null && currentPrimaryFragment != fragment) {
            fragmentTransaction.hide(currentPrimaryFragment)
        }

        if (fragment is MainFragment) {
            fragment.refresh()
        }

        // Later calls read primaryNavigationFragment to find the current top-level page, so it
        // must be set on every switch.
        fragmentTransaction.setPrimaryNavigationFragment(fragment)
        fragmentTransaction.setReorderingAllowed(true)
        // allow state loss
        fragmentTransaction.commitNowAllowingStateLoss()
    }

    /**
     * Trace with stack [STOP_TIMES, ROUTE]: the route page is removed, the stack becomes
     * [STOP_TIMES], the stop times page is shown and notified, and the method returns true. With
     * [STOP_TIMES], the stack empties, the main views return, the primary page is shown and the
     * runnables stop.
     */
    fun backPressed(): Boolean {
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        var shownFragment: Fragment? = null
        if (secondaryNavigationStack.size > 0) {
            shownFragment = getFragmentByType(secondaryNavigationStack.last())
            shownFragment?.let {
                fragmentTransaction.remove(it)
                supportFragmentManager.popBackStack()
            }
            // The entry is dropped even when no fragment matched its tag.
            secondaryNavigationStack.removeAt(secondaryNavigationStack.size - 1)
            shownFragment = if (secondaryNavigationStack.size > 0) {
                getFragmentByType(secondaryNavigationStack.last())
            } else {
                val mainFragment = supportFragmentManager.primaryNavigationFragment
                setViewsToPrimaryNavigation()
                mainFragment
            }
            shownFragment?.let {
                fragmentTransaction.show(it)
            }
            // Unlike showFragment, this commit only schedules the transaction, so the refresh and
            // displayed calls below run before it executes.
            fragmentTransaction.commitAllowingStateLoss()

            if (shownFragment is MainFragment) {
                shownFragment.refresh()
            } else if (shownFragment is CoreFragment) {
                shownFragment.fragmentDisplayed()
            }

            if (secondaryNavigationStack.size == 0) {
                navigationInterface.stopRunnables()
            }
            return true
        } else if (selectedPage == NavigationPage.HOME) {
            (supportFragmentManager.primaryNavigationFragment as MainFragment).let {
                // The cast relies on showFragment having made MainFragment primary for HOME; its
                // answer decides whether back is consumed.
                return it.backPressed()
            }
        }
        // Other top-level pages with nothing pushed do not consume back.
        return false
    }

    fun isShowingPrimaryNavigation(): Boolean {
        return secondaryNavigationStack.size == 0
    }

    fun setViewsToPrimaryNavigation() {
        secondaryContainer.visibility = View.GONE
        mainContainer.visibility = View.VISIBLE
        navigation.visibility = View.VISIBLE
    }

    /**
     * Registers the listener and then opens HOME, so a primary fragment exists before any push.
     */
    fun setupBottomNav(navigation: BottomNavigationView) {
        this.navigation = navigation
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        showFragment(NavigationPage.HOME)
    }

    /**
     * Hides the covered page, records the push, then switches to the secondary container.
     */
    fun showMultipleRouteFragment(route: Route) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hidePreviousFragment(fragmentTransaction)
        secondaryNavigationStack.add(SecondaryNavigationPage.MULTIPLE_ROUTE)
        setSecondLevelViews()

        // Animations are set before add so that they apply to it.
        fragmentTransaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)

        val fragment = MultipleRouteFragment.newInstance(route)
        // Added, not replaced, so the page below stays in the container and back can show it.
        fragmentTransaction.add(secondaryContainer.id, fragment, MultipleRouteFragment::class.java.canonicalName)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Records a ROUTE push and adds the page under the "RouteFragment" tag that getFragmentByType
     * looks up.
     */
    fun showRouteFragment(routeShortName: String, routeDirection: String, shapeId: String, stop: BusStop) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hidePreviousFragment(fragmentTransaction)

        secondaryNavigationStack.add(SecondaryNavigationPage.ROUTE)
        fragmentTransaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)

        val fragment = MultipleRouteFragment.newInstance(routeShortName, routeDirection, shapeId, stop)
        fragmentTransaction.add(secondaryContainer.id, fragment, "RouteFragment")
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Here the containers are switched before the transaction is built.
     */
    fun showStopTimesFragment(busStop: BusStop) {
        setSecondLevelViews()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // As in showRouteFragment, the covered page is hidden before the push.
        hidePreviousFragment(fragmentTransaction)
        secondaryNavigationStack.add(SecondaryNavigationPage.STOP_TIMES)

        val fragment = StopTimesFragment.newInstance(busStop)
        fragmentTransaction.add(secondaryContainer.id, fragment, StopTimesFragment::class.java.canonicalName)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Each name doubles as the fragment tag in showFragment.
     */
    enum class NavigationPage {
        HOME, FAVOURITES, MAP, SETTINGS
    }

    /**
     * Each value maps to one tag in getFragmentByType.
     */
    enum class SecondaryNavigationPage {
        STOP_TIMES, ROUTE, MULTIPLE_ROUTE
    }
}
