/*
 * Shows two FavouritesFragment pages, stops and routes, as tabs in a ViewPager under a toolbar
 * with one shared edit button. A click on the button flips edit mode on both pages and swaps the
 * button's icon. Hiding or showing this fragment clears edit mode and refreshes both pages.
 * selectedIndex tracks the visible tab, so a page's request to show or hide the edit button takes
 * effect only while that page is visible. Onboarding adds a second step that points at the edit
 * button.
 */
package com.dorvitra.busapp.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dorvitra.busapp.MainViewController
import com.dorvitra.busapp.R
import com.dorvitra.busapp.callback.FavouriteParentInterface
import com.dorvitra.busapp.common.ViewPagerAdapter
import com.dorvitra.busapp.favourite.FavouritesFragment
import com.dorvitra.busapp.view.EditMorphView
import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.FancyShowCaseView

class FavouriteParentFragment : CoreFragment(), FavouriteParentInterface {

    /**
     * Kept in step with the pages' edit mode: flipped on each edit click and reset to false
     * whenever hidden state changes.
     */
    var isEditing = false

    private lateinit var toolbar: Toolbar
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private var buttonEdit: EditMorphView? = null

    /**
     * Kept across view recreation, so setupViewPager reuses these page instances instead of making
     * new ones.
     */
    private var fragmentStops: FavouritesFragment? = null
    private var fragmentRoutes: FavouritesFragment? = null
    /**
     * These indices must match the order the pages are added to the adapter in setupViewPager.
     */
    private val INDEX_FAV_STOPS = 0
    private val INDEX_FAV_ROUTES = 1

    /**
     * Starts on the stops tab to match the pager's first page, and is then updated by
     * onPageSelected.
     */
    var selectedIndex = INDEX_FAV_STOPS

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_favourite_parent, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        buttonEdit = view.findViewById(R.id.button_edit)
        buttonEdit!!.setOnClickListener {
            editButtonClicked()
        }


        viewPager = view.findViewById(R.id.favourites_pager)

        // The adapter is set here, so setupWithViewPager below builds the tabs from its page
        // titles.
        setupViewPager(viewPager)

        tabLayout = view.findViewById(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)

        return view
    }

    /**
     * Runs on both hide and show, and each time clears edit mode on both pages so they match the
     * button icon.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isEditing = false
        toggleEditButtonIcon()

        if (fragmentRoutes != null) {
            fragmentRoutes?.disableEditMode()
            fragmentRoutes?.refreshViews()
        }

        if (fragmentStops != null) {
            fragmentStops?.disableEditMode()
            fragmentStops?.refreshViews()
        }
    }

    override fun showOnboarding(step1: FancyShowCaseView) {
        // This is recorded as shown before either step is displayed.
        viewController!!.setOnboardingShown(MainViewController.Onboarding.Favourites)

        val step2 = FancyShowCaseView.Builder(activity!!)
            .focusOn(buttonEdit)
            .title(getString(R.string.onboarding_message_remove_fave))
            .titleSize(28, TypedValue.COMPLEX_UNIT_DIP)
            .build()

        // step1 comes from the caller and is shown first, then the step that points at the edit
        // button.
        FancyShowCaseQueue()
            .add(step1)
            .add(step2)
            .show()
    }

    /**
     * Both pages are toggled, not only the visible one, so switching tabs keeps one edit state
     * that matches the icon.
     */
    private fun editButtonClicked() {
        fragmentStops?.editButtonClicked()
        fragmentRoutes?.editButtonClicked()
        isEditing = !isEditing
        toggleEditButtonIcon()
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(childFragmentManager)

        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only the page just shown is refreshed; for example, swiping to position 1 refreshes
            // the routes page.
            override fun onPageSelected(position: Int) {
                selectedIndex = position
                if (position == INDEX_FAV_STOPS) {
                    fragmentStops?.refreshViews()
                }
                else {
                    fragmentRoutes?.refreshViews()
                }
            }

        })

        // The order these are added fixes the tab indices used by INDEX_FAV_STOPS and
        // INDEX_FAV_ROUTES. A recreated view keeps the pages, which the child fragment manager
        // still holds.
        fragmentStops = fragmentStops ?: FavouritesFragment.newInstance(FavouriteType.STOP, this)
        fragmentRoutes = fragmentRoutes ?: FavouritesFragment.newInstance(FavouriteType.ROUTE, this)

        adapter.addFragment(fragmentStops, "Stops")
        adapter.addFragment(fragmentRoutes, "Routes")
        viewPager.adapter = adapter
    }

    private fun toggleEditButtonIcon() {
        if (isEditing) {
            buttonEdit?.showDone()
        }
        else {
            buttonEdit?.showEdit()
        }
    }

    override fun toggleEditButton(type: FavouriteType, visible: Boolean) {
        // Only the visible page's request changes the button; for example, with selectedIndex at 1
        // a STOP request is ignored.
        if ((selectedIndex == INDEX_FAV_STOPS && type == FavouriteType.STOP) ||
            (selectedIndex == INDEX_FAV_ROUTES && type == FavouriteType.ROUTE)) {
            // This lets callers on any thread change the visibility; if the fragment has no
            // activity, nothing happens.
            activity?.runOnUiThread {
                buttonEdit?.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }
}
