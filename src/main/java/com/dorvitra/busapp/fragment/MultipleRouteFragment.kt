/*
 * Shows one bus route in one direction on a map: the stops for that direction, the route's shape
 * as a line, and live bus positions for a selected stop. onCreate reads the arguments and gets
 * view models shared at activity scope. onCreateView asks for the map, and onMapReady registers
 * observers for stop times, stops, shape and route. Choosing a stop, whether from the arguments, a
 * marker tap or the nearest stop, requests stop times; their observer filters them, fetches the
 * shape if needed and draws bus markers. The flags didZoomOnce and didShowClosestBus limit how
 * often the camera moves, and onDetach removes the observers.
 */
package com.dorvitra.busapp.fragment

import android.Manifest
import android.animation.ObjectAnimator
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dorvitra.busapp.R
import com.dorvitra.busapp.common.callback.IBoolCallback
import com.dorvitra.busapp.data.model.route.Route
import com.dorvitra.busapp.data.model.shape.Shapes
import com.dorvitra.busapp.data.model.stop.BusStop
import com.dorvitra.busapp.data.model.stop.Stops
import com.dorvitra.busapp.data.model.stoptime.StopTime
import com.dorvitra.busapp.data.model.stoptime.StopTimes
import com.dorvitra.busapp.data.vm.LocationViewModel
import com.dorvitra.busapp.data.vm.ShapeViewModel
import com.dorvitra.busapp.data.vm.StopByDirection
import com.dorvitra.busapp.data.vm.StopTimesViewModel
import com.dorvitra.busapp.data.vm.route.RouteByShortNameViewModel
import com.dorvitra.busapp.helper.ImageHelper
import com.dorvitra.busapp.helper.MapHelper
import com.dorvitra.busapp.helper.SharedPreferenceHelper

/**
 *
 * A simple [Fragment] subclass.

 * Use the [MultipleRouteFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MultipleRouteFragment : CoreFragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, NewFavouriteFragment.NewFavouriteInterface {

    /**
     * Bundle keys. They are instance properties, so the companion factories read them through the
     * newly created fragment.
     */
    private val ARG_ROUTE_SHORT_NAME = "route_short_name"
    private val ARG_SHAPE_ID = "shape_id"
    private val ARG_ROUTE_DIRECTION = "route_direction"
    private val ARG_STOP = "stop"
    private val ARG_ROUTE = "route"

    /**
     * Runs the progress bar from 0 to 100 in 9 seconds. animateProgress restarts it whenever a
     * stop is selected and whenever stop times arrive.
     */
    lateinit var animation: ObjectAnimator
    lateinit var progressBar: ProgressBar
    lateinit var textViewRouteStats: TextView
    lateinit var buttonAddRoute: FloatingActionButton

    private lateinit var routeViewModel: RouteByShortNameViewModel

    /**
     * Non-null when built by newInstance(Route). Otherwise it is filled by getRouteByName's
     * observer, and its nullness in onMapReady decides whether the favourite button is shown.
     */
    var route: Route? = null
    /**
     * The selected stop. Its stopID is the key into the stop-times map.
     */
    private var nearbyStop: BusStop? = null
    var stopByDirection: StopByDirection?= null
    var stopTimesViewModel: StopTimesViewModel?= null
    var shapeViewModel: ShapeViewModel?= null
    /**
     * Created once in getStopTimes and reused, so repeated calls never stack extra observers.
     */
    var stopTimesObserver: Observer<HashMap<String, StopTimes?>>?= null
    var shapeObserver: Observer<Shapes>?= null
    /**
     * Set when a shape with the requested id arrives. While it is non-null, the stop-times
     * observer skips fetching a shape and onMapReady redraws it.
     */
    var shape: Shapes?= null
    /**
     * Markers for live buses. They are removed and rebuilt on every stop-times update.
     */
    var busMarker = ArrayList<Marker>()

    var routeShortName = ""
    var routeDirection = ""
    var shapeId = ""

    /**
     * The bus marker with the earliest arrival time that is not yet past, used to zoom to the bus
     * and the stop together.
     */
    private var closestBus: Marker? = null

    private var stopsList : List<BusStop>?= null
    /**
     * After the first camera fit to route or stop bounds, later fits are skipped so the user's
     * panning is kept.
     */
    private var didZoomOnce = false
    private var lastKnownLocation: Location?= null
    var mMap: GoogleMap? = null
    /**
     * Set once the camera has zoomed to the closest bus. It also blocks animateToShowRouteOnce and
     * is reset when a stop marker is tapped.
     */
    var didShowClosestBus = false

    var stopObserver: Observer<Stops>? = null
    var routeObserver: Observer<HashMap<String, List<Any>>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        didShowClosestBus = false

        arguments?.let {
            // The !! throws if any of these three strings is missing. Both factories put all
            // three.
            routeShortName = it.getString(ARG_ROUTE_SHORT_NAME)!!
            routeDirection = it.getString(ARG_ROUTE_DIRECTION)!!
            shapeId = it.getString(ARG_SHAPE_ID)!!
            // as? gives null when the key is absent. The factories supply either a stop or a
            // route, never both.
            nearbyStop = it.getSerializable(ARG_STOP) as? BusStop
            route = it.getSerializable(ARG_ROUTE) as? Route
        }

        // initViewModels uses mainActivity, which is available here because onCreate runs after
        // the fragment is attached.
        initViewModels()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_multiple_routes, container, false)
        // The map is a child fragment from the layout. onMapReady uses buttonAddRoute and
        // textViewRouteStats, which are assigned further down in this method.
        val mapFragment = childFragmentManager.findFragmentById(R.id.route_map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        val btnRouteBack = view.findViewById<ImageButton>(R.id.button_back)
        progressBar = view.findViewById(R.id.progress)
        animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100)
        animation.duration = 9000
        animation.interpolator = LinearInterpolator()

        textViewRouteStats = view.findViewById(R.id.text_view_route_status)

        btnRouteBack.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })

        buttonAddRoute = view.findViewById(R.id.fabAddRoute)
        buttonAddRoute.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes this fragment as the NewFavouriteInterface, so onFavouriteSaved hides the
                // button after saving.
                saveToFavourites(CoreFragment.FavouriteType.ROUTE, this@MultipleRouteFragment, route)
            }
        })

        // viewController must be set by now, or this throws.
        viewController!!.loadAdView(view.findViewById<AdView>(R.id.adView_route))

        val header = view.findViewById<TextView>(R.id.textView_header)
        header.text = routeShortName

        return view
    }

    /**
     * The observers were registered with mainActivity as lifecycle owner, so they would outlive
     * this fragment. They are removed here to stop callbacks into a detached fragment.
     */
    override fun onDetach() {
        super.onDetach();
        if (stopTimesObserver != null) {
            stopTimesViewModel?.stopTimesData?.removeObserver(stopTimesObserver!!)
        }

        if (shapeObserver != null) {
            shapeViewModel?.shapeLiveData?.removeObserver(shapeObserver!!)
        }

        stopObserver?.let { stopByDirection?.stopByRouteDirection?.removeObserver(it) }

        routeObserver?.let {
            routeViewModel.routeLiveData.removeObserver(it)
        }

        // Clearing the shape makes a later onMapReady fetch and draw it again instead of reusing
        // the old object.
        shape = null
        mMap?.clear()
    }

    companion object {
        @JvmStatic
        fun newInstance(route: Route): MultipleRouteFragment {
            // No stop is given, so the user picks one, or the nearest stop is chosen once the
            // stops load.
            val fragment = MultipleRouteFragment()
            val args = Bundle()
            args.putSerializable(fragment.ARG_ROUTE, route)
            args.putString(fragment.ARG_ROUTE_SHORT_NAME, route.routeShortName)
            args.putString(fragment.ARG_SHAPE_ID, route.shapeId)
            args.putString(fragment.ARG_ROUTE_DIRECTION, route.routeDirection)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(routeShortName: String, routeDirection: String, shapeId: String, stop:BusStop): MultipleRouteFragment {
            // A stop is preselected but no Route object is given, so onMapReady looks the route up
            // with getRouteByName.
            val fragment = MultipleRouteFragment()
            val args = Bundle()
            args.putSerializable(fragment.ARG_STOP, stop)
            args.putString(fragment.ARG_ROUTE_SHORT_NAME, routeShortName)
            args.putString(fragment.ARG_SHAPE_ID, shapeId)
            args.putString(fragment.ARG_ROUTE_DIRECTION, routeDirection)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap!!
        val locationViewModel = ViewModelProviders.of(mainActivity).get(LocationViewModel::class.java)
        // Starts at zoom 10 on the user's last location, if one exists, before the route bounds
        // are fitted.
        if (locationViewModel.myLocation.value != null) {
            lastKnownLocation = locationViewModel.myLocation.value
            val zoom = CameraUpdateFactory.newLatLngZoom(LatLng(locationViewModel.myLocation.value!!.latitude,locationViewModel.myLocation.value!!.longitude), 10f)
            mMap!!.moveCamera(zoom)
        }
        mMap!!.clear()
        mMap!!.setOnMarkerClickListener(this)
        activity?.applicationContext?.let {
            // The my-location layer is turned on only when both the fine and the coarse location
            // permissions are granted.
            if (ContextCompat.checkSelfPermission(activity!!.applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity!!.applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap!!.isMyLocationEnabled = true
            }
        }

        // The stop-times observer is registered before selectStop requests data, so the reply to
        // that request is received.
        getStopTimes()

        nearbyStop?.let {
            selectStop(it)
        }

        getStopsForRoute()

        // A shape that is already loaded, for example when the view is recreated, is drawn again
        // on the new map.
        shape?.let {
            drawShapeAndZoom(it)
        }

        // Without a Route, the add button stays hidden until toggleFavouriteMode decides from the
        // looked-up route.
        if (route == null) {
            getRouteByName()
            buttonAddRoute.hide()
        } else {
            buttonAddRoute.show()
        }
    }

    /**
     * Adds one pin per stop, tagged with its BusStop so onMarkerClick can select it, and fits the
     * camera to all stops.
     */
    private fun addBusStopsToMap() {
        mMap?.let { googleMap ->
            var boundsBuilder = LatLngBounds.Builder()
            stopsList?.let { stopsList ->
                stopsList.forEach {
                    val location = LatLng(it.stopLatitude, it.stopLongitude)
                    boundsBuilder.include(location)
                    val pinIcon = ImageHelper.mapPinBitmapDescriptor(mainActivity)
                    val marker = googleMap.addMarker(MarkerOptions().title(it.stopName).position(location).icon(pinIcon))
                    marker.tag = it
                }
            }

            animateToShowRouteOnce(boundsBuilder)
        }
    }

    private fun addSelectedBusStopMarker() {
        nearbyStop?.let {
            val location = LatLng(it.stopLatitude, it.stopLongitude)
            mMap?.let {
                // Removes the previous selected-stop marker, so only one is on the map.
                yourLocationMarker?.remove()

                val pinIcon = activity?.let { activity -> ImageHelper.bitmapDescriptorFromVector(activity, R.drawable.ic_your_location) }
                yourLocationMarker = it.addMarker(MarkerOptions().position(location).title(nearbyStop?.stopName).icon(pinIcon));
            }
        }
    }

    private var yourLocationMarker: Marker? = null

    private fun animateProgress() {
        // Cancelling before starting restarts the bar from 0 even while it is still running.
        animation.cancel()
        progressBar.visibility = View.VISIBLE
        animation.start()
    }

    /**
     * Fits the camera to the bounds using the screen size with 12% padding: a 1080 px wide screen
     * gives (1080 * 0.12).toInt() = 129 px. Whichever of the stops or the shape arrives first does
     * the single fit.
     */
    private fun animateToShowRouteOnce(boundsBuilder: LatLngBounds.Builder) {
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        val padding = (width * 0.12).toInt() // offset from edges of the map 12% of screen
        val update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), width, height, padding)
        if (!didZoomOnce && !didShowClosestBus) {
            mMap?.let {
                it.animateCamera(update)
                didZoomOnce = true
            }
        }
    }

    private fun clearBusMarkers() {
        mMap?.let {
            for (marker in busMarker) {
                marker.remove()
            }
            busMarker.clear()
        }
    }

    /**
     * Rebuilds the bus markers and picks the closest bus. LiveData calls this from its observer on
     * the UI thread, so runOnUiThread runs each block at once and in order. That lets the shared
     * earliestRealTime track the minimum across iterations.
     */
    private fun displayUpdatedVehiclePositions(list: List<StopTime>) {
        mMap?.let {
            clearBusMarkers()
            var earliestRealTime: Long?= null
            for (stopTime: StopTime in list) {
                // The vehicle position is asserted non-null, so every entry must carry a position.
                val location = LatLng(stopTime.vehiclePosition.position!!.lat, stopTime.vehiclePosition.position!!.lon )
                activity?.runOnUiThread(Runnable {
                    var busMarkerNew = it.addMarker(
                        MarkerOptions()
                            .position(location)
                            .icon(
                                activity?.let { activity ->
                                    ImageHelper.busBitmapFromVector(
                                        activity,
                                        R.drawable.ic_bus,
                                        stopTime.getMinutesToArrivalText(activity)
                                    )
                                }
                            )
                            .title("")
                            .zIndex(100f));
                    busMarker.add(busMarkerNew)
                    // Only arrivals at or after now count. For buses 2 and 5 minutes out and one 1
                    // minute past, the 2-minute bus becomes closestBus.
                    if (stopTime.realArrivalTimeInMS >= System.currentTimeMillis() &&
                        (earliestRealTime == null || stopTime.realArrivalTimeInMS < earliestRealTime!!)
                    ) {
                        earliestRealTime = stopTime.realArrivalTimeInMS;
                        setClosestBus(busMarkerNew);
                    }
                })
            }
        }
    }

    /**
     * Builds an 8 px polyline in the nav_selected colour and the bounds of all shape points, then
     * adds the line and fits the camera.
     */
    private fun drawShapeAndZoom(shapes: Shapes) {
        // resources needs an attached fragment, hence the activity check.
        if (activity != null) {
            val polylineOptions = PolylineOptions().width(8f).color(resources.getColor(R.color.nav_selected))

            var boundsBuilder = LatLngBounds.Builder()
            shapes.shapesList.forEach { shapePoint ->
                val location = LatLng(shapePoint.shapePointLat, shapePoint.shapePointLon)
                polylineOptions.add(location)
                boundsBuilder.include(location)
            }
            activity?.runOnUiThread(Runnable {
                mMap?.let {
                    it.addPolyline(polylineOptions)
                }
            })

            animateToShowRouteOnce(boundsBuilder)
        }
    }

    /**
     * Fetches a shape and draws it once. The shape LiveData is shared at activity scope and may
     * still hold another shape, so a result is accepted only when its first point's shapeId
     * matches the requested one.
     */
    private fun getShapeById(shapeId: String) {
        // An observer from an earlier call is removed before it is replaced.
        shapeObserver?.let { shapeViewModel?.shapeLiveData?.removeObserver(it) }
        shapeObserver = Observer { shapeLiveDataResult ->
            if (shapeLiveDataResult != null && shapeLiveDataResult.shapesList != null) {
                if (shapeLiveDataResult.shapesList.isNotEmpty() && shapeLiveDataResult.shapesList[0].shapeId.toString().equals(shapeId)) {
                    // On a match the shape is stored and the observer removes itself. If the map
                    // is not ready yet, onMapReady draws the stored shape later.
                    shape = shapeLiveDataResult
                    shapeObserver?.let {
                        shapeViewModel?.shapeLiveData?.removeObserver(it)
                    }

                    if (mMap != null )       {
                        drawShapeAndZoom(shapeLiveDataResult)
                    }
                }
            }
        }

        // Use LiveData observer to update the route shape
        shapeViewModel!!.get(shapeId)
        // A value already held by the LiveData is delivered on observe. A stale shape from another
        // id is ignored by the id check above.
        shapeViewModel!!.shapeLiveData.observe(mainActivity, shapeObserver!!)
    }

    /**
     * Function is called when we want to get trips data
     */
    private fun getStopTimes() {
        // Create LiveData observer to handle stop times data retrieval
        if (stopTimesObserver == null) {
            stopTimesObserver = Observer { stopTimeHash ->
                if (stopTimeHash != null) {
                    // The map is keyed by stop ID. The lookup is null when no stop is selected yet
                    // or the reply lacks this stop, which shows the error.
                    var stopTimes = stopTimeHash[nearbyStop?.stopID]
                    if (stopTimes != null) {
                        //check preference and filter if required
                        val showPastTrips = SharedPreferenceHelper.showPastTrips(mainActivity)
                        if (!showPastTrips) {
                            // The later lookups read the same object from the map, so the removal
                            // of old results and the sorting done here carry into stopTimeResults.
                            stopTimes = stopTimeHash[nearbyStop?.stopID]
                            stopTimes?.removeOldResults()
                        }
                        stopTimes = stopTimeHash[nearbyStop?.stopID]
                        stopTimes?.sortList()

                        val stopTimeResults = stopTimeHash[nearbyStop?.stopID]?.stopTimes
                        // Keeps only stop times in this fragment's direction, then only those with
                        // real-time data.
                        var directionFiltered = stopTimeResults?.filter { stopTime -> stopTime.routeDirection == routeDirection }
                        var realTimeFiltered = directionFiltered?.filter { stopTime -> stopTime.hasRealTime() }

                        // Handle empty state
                        if (directionFiltered.isNullOrEmpty()) {
                            showError()
                        } else if (realTimeFiltered.isNullOrEmpty()) {
                            showNoLiveDataError()
                        } else {
                           if (shape == null) {
                               // When no shape is loaded, the shape id is taken from the first
                               // live trip and replaces the id from the arguments.
                               shapeId = realTimeFiltered[0].shapeId.toString();
                               getShapeById(shapeId)
                           }
                            animateProgress()
                            displayUpdatedVehiclePositions(realTimeFiltered)
                            showClosestBusToStop()
                        }
                    } else {
                        showError()
                    }
                }
            }
        }

        // Use LiveData observer to update stop times
        stopTimesViewModel!!.stopTimesData.observe(mainActivity, stopTimesObserver!!)
    }

    /**
     * Function is called when we want to get bus stops for a route
     */
    private fun getStopsForRoute() {
        // Create LiveData observer to handle bus stop data retrieval
        stopObserver = Observer { stopsLiveDataResult ->
            if (stopsLiveDataResult != null) {

                // Clear the received value
                stopByDirection?.stopByRouteDirection?.value = null

                // Remove existing observers to avoid duplications
                stopObserver?.let{
                    stopByDirection?.stopByRouteDirection?.removeObserver(it)
                }

                // Handle empty state
                if (stopsLiveDataResult.stopList.isNotEmpty()) {
                    onStopDataUpdated(stopsLiveDataResult)
                } else {
                    showNoStopsError()
                }
            }
        }

        // Use LiveData observer to update stops
        stopByDirection!!.stopByRouteDirection.observe(mainActivity, stopObserver!!)
        // Observing before the request ensures the reply for this direction is caught.
        stopByDirection!!.get(routeDirection)
    }
    /**
     * Function to initialise view model for retrieving data
     */
    private fun initViewModels() {
        // All view models come from the activity, so their LiveData is shared with other screens.
        // This is why the observers above filter or clear the values they receive.
        stopByDirection = ViewModelProviders.of(mainActivity).get(StopByDirection::class.java)
        stopTimesViewModel = ViewModelProviders.of(mainActivity).get(StopTimesViewModel::class.java)
        shapeViewModel = activity?.let { ViewModelProviders.of(it).get(ShapeViewModel::class.java) }
        routeViewModel = ViewModelProviders.of(mainActivity).get(RouteByShortNameViewModel::class.java)
    }

    /**
     * Sorts the stops by distance when a location is known, pins them and may auto-select the
     * nearest one.
     */
    private fun onStopDataUpdated(stopsList: Stops) {
        // Sort bus stops by distance from the current location
        val locationViewModel = ViewModelProviders.of(mainActivity).get(LocationViewModel::class.java)

        val location = locationViewModel.myLocation.value
        if (location != null) {
            stopsList.orderByDistance(location)
        }
        this.stopsList = stopsList.stopList
        if (nearbyStop== null) {
            textViewRouteStats.text = getString(R.string.label_select_bus_stop)
        }
        addBusStopsToMap()
        // The caller passes only non-empty lists, and the list is distance-sorted whenever
        // location is non-null. So index 0 is the nearest stop: one at 640 is selected, one at
        // 1500 is not.
        if (location != null && nearbyStop == null && this.stopsList!![0].distanceTo < 1000) {
            selectStop(this.stopsList!![0])
        }
    }

    /**
     * Makes the given stop current: requests its stop times, which arrive in stopTimesObserver,
     * updates the label, clears the old markers, pins the stop and restarts the progress bar.
     */
    private fun selectStop(stop: BusStop) {
        nearbyStop = stop
        stopTimesViewModel?.get(stop.stopID)
        textViewRouteStats.text = getString(R.string.label_selected_route, nearbyStop!!.stopName)

        yourLocationMarker?.let {
            it.remove()
        }
        clearBusMarkers()
        addSelectedBusStopMarker()
        animateProgress()
    }

    /**
     * Re-adds the selected-stop marker on each update. Then, once per selection, it zooms so that
     * both the closest bus and the stop are visible.
     */
    private fun showClosestBusToStop() {
        activity?.runOnUiThread(Runnable{
            addSelectedBusStopMarker()

            // The zoom needs a map, at least one bus, a selected stop with its marker, and no zoom
            // already done for this stop.
            if (didShowClosestBus || mMap == null || busMarker.isEmpty() || nearbyStop == null || yourLocationMarker == null) {
                return@Runnable
            }

            didShowClosestBus = true
            getClosestBus()?.let {
                MapHelper.zoomToShowTwoPoints(mainActivity, it, yourLocationMarker!!, mMap!!)
            }
        })

    }



    fun showError() {
        // The message is shown both when the stop has no trips in this direction and when stop
        // times for the stop are missing.
        textViewRouteStats.text = "We couldn't find any ${routeShortName} buses arriving at this stop."
        Toast.makeText(mainActivity, "No buses found", Toast.LENGTH_SHORT).show()
    }

    fun showNoLiveDataError() {
        textViewRouteStats.text = "No live buses. Please check the timetable."
        Toast.makeText(mainActivity, "No buses found", Toast.LENGTH_SHORT).show()
    }

    fun showNoStopsError() {
        textViewRouteStats.text = "No data available for this route."
        Toast.makeText(mainActivity, "No stops found", Toast.LENGTH_SHORT).show()
    }

    /**
     * Called after the route is saved as a favourite. Hiding the button on the UI thread prevents
     * saving it twice.
     */
    override fun onFavouriteSaved() {
        activity?.runOnUiThread {
            buttonAddRoute.hide()
        }
    }

    fun getClosestBus(): Marker? {
        return closestBus
    }

    fun setClosestBus(closestBus: Marker?) {
        this.closestBus = closestBus
    }

    fun getRouteByName() {
        // The observer acts once. It takes the first route for this fragment's direction from the
        // map keyed by direction, then removes itself and sets the favourite button's state.
        routeObserver = Observer { routesHash ->
            if (routesHash != null && routesHash[routeDirection] != null) {
                if (routesHash[routeDirection]!!.isNotEmpty()) {
                    // The list holds Any, so the cast throws if the first entry is not a Route.
                    route = routesHash[routeDirection]!![0] as Route
                    routeObserver?.let {
                        routeViewModel.routeLiveData.removeObserver(it)
                    }
                    toggleFavouriteMode()
                }
            }
        }
        routeViewModel.routeLiveData.observe(mainActivity, routeObserver!!)
        routeViewModel.get(routeShortName);
    }

    /**
     * Only stop pins carry a BusStop tag, so taps on bus and selected-stop markers change nothing.
     * Returning true consumes every tap, so the map's default info window and camera move do not
     * happen.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker != null && marker.tag is BusStop) {

            // Resetting the flag allows the zoom to the closest bus again for the new stop.
            didShowClosestBus = false
            val busStop: BusStop = marker.tag as BusStop
            selectStop(busStop)
        }
        return true
    }

    /**
     * Shows the add button only when this route short name is not already a favourite. If the
     * fragment is not visible or has no viewController, it shows the button without checking.
     */
    private fun toggleFavouriteMode() {
        if (activity != null && isVisible && viewController != null) {
            viewController!!.hasFavouriteRouteByShortName(routeShortName, object: IBoolCallback{
                override fun onEvent(result: Boolean) {
                    // The callback may return after the fragment is gone, so the button is touched
                    // only while the fragment is still added.
                    if (isAdded && activity != null) {
                        if (result) {
                            buttonAddRoute.hide();
                        } else {
                            buttonAddRoute.show();
                        }
                    }
                }
            })
        } else {
            buttonAddRoute.show()
        }
    }

}
