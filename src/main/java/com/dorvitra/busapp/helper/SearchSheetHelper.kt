/*
 * Runs a search bottom sheet: once at least 3 characters are typed, the query goes to a stop or
 * route view model, picked by StringHelper checks, and LiveData observers push the resulting
 * key-to-items maps into the list adapter. A global layout listener detects the soft keyboard by
 * comparing the root view's bottom with the window's visible frame. When the keyboard appears
 * while the primary fragment is showing, it expands the sheet and attaches the observers. Bottom
 * sheet state callbacks slide the toolbar, title, back button and query field up while settling
 * open, and back down when hidden or collapsed. The constructor runs init, which assigns every
 * lateinit field, so no other method is usable before it.
 */
package com.dorvitra.busapp.helper

import android.animation.ValueAnimator
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dorvitra.busapp.MainActivity
import com.dorvitra.busapp.R
import com.dorvitra.busapp.adapter.SearchResultsArrayAdapter
import com.dorvitra.busapp.callback.NavigationInterface
import com.dorvitra.busapp.data.model.route.Route
import com.dorvitra.busapp.data.model.stop.BusStop
import com.dorvitra.busapp.data.vm.StopViewModel
import com.dorvitra.busapp.data.vm.route.RouteByLongNameViewModel
import com.dorvitra.busapp.data.vm.route.RouteByShortNameViewModel

/**
 * Takes sheet content views (list, progress, message, sheet layout) from rootView and header views
 * (query field, back button, title, search layout) from searchLayoutView.
 */
class SearchSheetHelper(
    var mainActivity: MainActivity,
    navigationInterface: NavigationInterface,
    var rootView: View,
    searchLayoutView: View
) {
    lateinit var behavior: BottomSheetBehavior<LinearLayout>
    lateinit var adapter: SearchResultsArrayAdapter
    lateinit var editTextQuery: EditText
    lateinit var searchLayout: RelativeLayout
    /**
     * Last result map from either observer; its keys are the strings shown in the list, and the
     * first element of each value list is the object opened on tap. Null until the first results
     * arrive.
     */
    var adapterData: HashMap<String, List<Any>>? = null
    var buttonBack: View? = null
    var titleView: View? = null
    var messageView: View? = null
    /**
     * Set true when the keyboard opens the sheet or the sheet expands, and false when it is hidden
     * or collapsed; it gates both attaching observers and back handling.
     */
    var isShowingBottomSheet = false
    /**
     * Ensures the upward animation runs once per opening, and that the reverse animation only runs
     * after it.
     */
    var isShowingSearchView = false
    val TRANSLATION_ANIMATION_MOVE_DOWN = 0.0f
    /**
     * These defaults are replaced after the first layout. For example, a 120 px search layout
     * gives -60 here and -7.5 for the children.
     */
    var animationMoveUpYValue = -100.0f
    var animationChildrenMoveUpYValue: Float = -20.0f
    var moveEditTextRightXValue = 80.0f
    /**
     * Records which kind of query was last dispatched; it is only written in this class.
     */
    var resultType = ResultType.None

    /**
     * Exposes the resolved search_layout view, not the constructor argument of the same name.
     */
    val searchLayoutView: View? get() = searchLayout

    init {
        init(mainActivity, navigationInterface, rootView, searchLayoutView)
    }

    fun init(mainActivity: MainActivity, navigationInterface: NavigationInterface, parentView: View, toolbarParentView: View) {

        val searchSheetFrameLayout = parentView.findViewById<LinearLayout>(R.id.linear_layout_search)
        behavior = BottomSheetBehavior.from(searchSheetFrameLayout)

        searchLayout = toolbarParentView.findViewById(R.id.search_layout)
        // The listener removes itself, so the animation distances are computed once, after the
        // first pass has given the layout a real height.
        searchLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                searchLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // set animation properties
                animationMoveUpYValue = (-(searchLayout.height / 2)).toFloat()
                animationChildrenMoveUpYValue = animationMoveUpYValue / 8
                // buttonBack is assigned further down in init, before any layout pass can fire
                // this. Back button width plus one margin unit is how far the query field slides
                // right and shrinks.
                moveEditTextRightXValue = buttonBack!!.width + mainActivity.resources.getDimension(R.dimen.margin_one_unit)
            }
        })


        adapter = SearchResultsArrayAdapter(mainActivity, android.R.layout.simple_dropdown_item_1line, ArrayList())
        val listView = parentView.findViewById<ListView>(R.id.list_search_results)
        val progressBar = parentView.findViewById<ProgressBar>(R.id.progress_search)
        editTextQuery = toolbarParentView.findViewById(R.id.edit_text_query)
        buttonBack = toolbarParentView.findViewById(R.id.button_back)
        buttonBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                backPressed()
            }
        })
        titleView = toolbarParentView.findViewById(R.id.textView_header)

        progressBar.setIndeterminate(true)

        listView.setAdapter(adapter)
        messageView = parentView.findViewById(R.id.search_message)

        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tapped position selects a key from the adapter's list, that key looks up
                // adapterData, and the first item of its list is opened.
                val item = adapterData?.get(adapter.searchResults.get(position))?.get(0)
                if (item is Route) {
                    navigationInterface.showRouteFragment(item)

                } else {
                    // Any non-Route item is cast to BusStop, so result maps must hold only Route
                    // or BusStop values.
                    navigationInterface.showStopTimesFragment(item as BusStop)
                }
                // Clearing focus fires the focus listener, which closes the sheet. Clearing the
                // text shows the message view again.
                editTextQuery.clearFocus()
                editTextQuery.setText("")
            }
        })

        val routeObserver = object : Observer<HashMap<String, List<Any>>> {
            override fun onChanged(stringListHashMap: HashMap<String, List<Any>>?) {
                // Route results are dropped if the field is empty by the time they arrive. The
                // stop observer below has no such check.
                if (!isEmpty(editTextQuery) && stringListHashMap != null) {

                    adapterData = stringListHashMap
                    adapter.updateData(ArrayList<String>(stringListHashMap.keys))
                    progressBar.visibility = View.INVISIBLE
                }
            }
        }

        val stopResultsObserver = object : Observer<HashMap<String, List<Any>>?> {
            override fun onChanged(stringListHashMap: HashMap<String, List<Any>>?) {
                if (stringListHashMap != null) {

                    adapterData = stringListHashMap
                    adapter.updateData(ArrayList<String>(stringListHashMap.keys))
                    progressBar.visibility = View.INVISIBLE
                }
            }
        }

        val stopViewModel: StopViewModel = ViewModelProviders.of(mainActivity).get(StopViewModel::class.java)
        // The stop observer is attached at construction as well as again whenever the keyboard
        // opens the sheet.
        stopViewModel.searchResultsStops.observe(mainActivity, stopResultsObserver)

        val routeViewModelByLongName: RouteByLongNameViewModel = ViewModelProviders.of(mainActivity).get(RouteByLongNameViewModel::class.java)

        val routeViewModelByShortName: RouteByShortNameViewModel = ViewModelProviders.of(mainActivity).get(RouteByShortNameViewModel::class.java)


        // Losing focus hides the keyboard, empties the list and hides the sheet.
        editTextQuery.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    closeSheet(editTextQuery)
                }
            }
        }

        editTextQuery.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(query: CharSequence, start: Int, before: Int, count: Int) {
                // With 1 or 2 characters, neither branch runs and the views keep their last
                // visibility.
                if (query.length == 0) {
                    messageView?.visibility = View.VISIBLE
                    listView.visibility = View.INVISIBLE

                } else if (query.length > 2) { // only search once at least 3 characters are typed
                    messageView?.visibility = View.GONE
                    listView.visibility = View.VISIBLE
                    // The checks run in order (stop, short route name, long route name) and the
                    // first match wins. Text matching none returns early, skipping logging and the
                    // spinner.
                    if (StringHelper.isValidBusStop(editTextQuery.text.toString())) {
                        resultType = ResultType.Stop
                        stopViewModel.searchForStop(editTextQuery.text.toString())

                    } else if (StringHelper.isValidRouteByShortName(editTextQuery.text.toString())) {
                        resultType = ResultType.Route
                        routeViewModelByShortName.get(editTextQuery.text.toString())
                    } else if (StringHelper.isValidRouteByLongName(editTextQuery.text.toString())) {
                        resultType = ResultType.Route
                        routeViewModelByLongName.get(editTextQuery.text.toString())
                    } else {
                        return
                    }

                    mainActivity.logSearchEvent(editTextQuery.text.toString())
                    // The spinner is hidden again by whichever observer receives results.
                    progressBar.visibility = View.VISIBLE

                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // when the keyboard is shown, subscribe to changes to the results and open the bottom sheet
        editTextQuery.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Runs on every layout pass of the view tree, so the keyboard state is
                // re-evaluated continually.
                val isKeyboardShown = keyboardShown(editTextQuery.rootView)
                if (isKeyboardShown) {
                    // Opens the sheet only once per showing, and only while the activity reports
                    // its primary fragment. LiveData ignores a repeat observe with the same owner
                    // and observer.
                    if (!isShowingBottomSheet && mainActivity.isShowingPrimaryFragment) {
                        isShowingBottomSheet = true
                        showSheet()
                        routeViewModelByShortName.routeLiveData.observe(mainActivity, routeObserver)
                        routeViewModelByLongName.routeLiveData.observe(mainActivity, routeObserver)
                        stopViewModel.searchResultsStops.observe(mainActivity, stopResultsObserver)

                    }
                } else {
                    // Observers are detached only when the keyboard is gone and the sheet is
                    // closed, so results still arrive while the sheet stays open without a
                    // keyboard.
                    if (!isShowingBottomSheet) {
                        routeViewModelByShortName.routeLiveData.removeObserver(routeObserver)
                        routeViewModelByLongName.routeLiveData.removeObserver(routeObserver)
                        stopViewModel.searchResultsStops.removeObserver(stopResultsObserver)
                    }
                }
            }
        })


        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

                when (newState) {
                    // slide bottom sheet up
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // Any drag immediately forces the sheet fully expanded, so it cannot rest
                        // part-way.
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        isShowingBottomSheet = true
                    }
                    // Reverses the settling animations to zero translation. The back button
                    // instead slides 100 px left, out of view, and the query field regains its
                    // width.
                    BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED -> {
                        if (isShowingSearchView) {
                            editTextQuery.setText("")
                            isShowingSearchView = false
                            toolbarParentView.animate().translationY(TRANSLATION_ANIMATION_MOVE_DOWN)
                            if (titleView != null) {
                                titleView!!.animate().translationY(TRANSLATION_ANIMATION_MOVE_DOWN).start()
                            }
                            buttonBack?.animate()?.translationX(-100f)?.start()
                            editTextQuery.animate().translationX(TRANSLATION_ANIMATION_MOVE_DOWN).start()
                            editTextQuery.animate().translationY(TRANSLATION_ANIMATION_MOVE_DOWN).start()
                            listView.animate().translationY(TRANSLATION_ANIMATION_MOVE_DOWN)
                            progressBar.animate().translationY(TRANSLATION_ANIMATION_MOVE_DOWN)
                            animateEditText(false)
                            titleView?.animate()?.translationY(TRANSLATION_ANIMATION_MOVE_DOWN)
                        }
                        // The flag resets on both hidden and collapsed, whether or not the search
                        // view was animated.
                        hideKeyboard(editTextQuery)
                        isShowingBottomSheet = false
                    }
                    // Closing also passes through settling, but by then isShowingSearchView is
                    // already true, so only opening animates.
                    BottomSheetBehavior.STATE_SETTLING -> {
                        if (!isShowingSearchView) {
                            isShowingSearchView = true
                            toolbarParentView.animate().translationY(animationMoveUpYValue)

                            titleView?.animate()?.translationY(-200f)?.start()
                            buttonBack?.animate()?.translationX(0f)?.start()
                            editTextQuery.animate().translationX(moveEditTextRightXValue).start()

                            animateEditText(true)

                            editTextQuery.animate().translationY(animationChildrenMoveUpYValue).start()
                            buttonBack?.animate()?.translationY(animationChildrenMoveUpYValue)?.start()
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }


    /**
     * The keyboard counts as shown when the gap between the root view bottom and the visible frame
     * bottom exceeds 100 dp. At density 2.0 the threshold is 200 px, so a bottom of 1920 and a
     * visible bottom of 1100 give 820, which means shown.
     */
    private fun keyboardShown(rootView: View): Boolean {
        val softKeyboardHeight = 100
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val dm = rootView.getResources().displayMetrics
        val heightDiff = rootView.getBottom() - r.bottom
        return heightDiff > softKeyboardHeight * dm.density
    }

    /**
     * Animates editText width upon display of bottomSheet (to make room for icons)
     *
     * @param makeSmall - shrink the editText instead of widening it
     */
    fun animateEditText(makeSmall: Boolean) {
        val startWidth: Int
        val endWidth: Int
        // The width changes by moveEditTextRightXValue. For example, 600 px measured and 90 px
        // move shrinks the field to 510, or widens it to 690.
        if (makeSmall) {
            startWidth = editTextQuery.measuredWidth
            endWidth = (editTextQuery.measuredWidth.toFloat() - moveEditTextRightXValue).toInt()
        } else {
            startWidth = editTextQuery.measuredWidth
            endWidth = (editTextQuery.measuredWidth.toFloat() + moveEditTextRightXValue).toInt()
        }
        val valueAnimator = ValueAnimator.ofInt(startWidth, endWidth)
        // Each frame writes the width into the layout params, which triggers a relayout of the
        // field.
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int

            val layoutParams: ViewGroup.LayoutParams = editTextQuery.layoutParams
            layoutParams.width = value
            editTextQuery.setLayoutParams(layoutParams)

        }
        // Shrinking is near-instant at 10 ms, while widening eases over 300 ms.
        valueAnimator.duration = (if (makeSmall) 10 else 300).toLong()
        valueAnimator.start()
    }


    fun showSheet() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * Returns true only when it hid the sheet. Hiding the keyboard alone, or doing nothing,
     * returns false.
     */
    fun backPressed(): Boolean {
        // hide the keyboard if it is shown, otherwise hide the bottom sheet if it is showing
        if (keyboardShown(editTextQuery.rootView)) {
            hideKeyboard(editTextQuery)
        } else if (isShowingBottomSheet) {
            // Hiding triggers the STATE_HIDDEN callback, which resets the animations and clears
            // the text.
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            return true
        }
        return false
    }

    fun closeSheet(editTextQuery: EditText) {
        hideKeyboard(editTextQuery)
        clearResults()
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Empties only the displayed list. adapterData keeps the previous map until new results
     * replace it.
     */
    fun clearResults() {
        adapter.searchResults.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Calls the activity only when the keyboard is detected as shown.
     */
    fun hideKeyboard(editTextQuery: EditText) {
        val isKeyboardShown = keyboardShown(editTextQuery.rootView)
        if (isKeyboardShown) {
            mainActivity.hideSoftKeyboard(editTextQuery)
        }
    }


    fun isEmpty(editTextQuery: EditText): Boolean {
        return editTextQuery.getText()!!.length == 0
    }

    enum class ResultType {
        None, Stop, Route
    }
}
