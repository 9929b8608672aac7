/*
 * Lets a favourites screen ask its host to toggle an edit button or run onboarding.
 */
package com.dorvitra.busapp.callback

import com.dorvitra.busapp.fragment.CoreFragment
import me.toptas.fancyshowcase.FancyShowCaseView

interface FavouriteParentInterface {
    fun toggleEditButton(type: CoreFragment.FavouriteType, visible: Boolean)

    fun showOnboarding(step1: FancyShowCaseView)
}
