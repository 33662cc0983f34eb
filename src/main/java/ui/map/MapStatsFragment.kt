/*
 * Shows speed-test result buckets as map markers next to summary stats, and prompts for location
 * permission or GPS when the location state calls for it. The fragment builds its view binding by
 * hand, hosts a MapView whose lifecycle it forwards, and passes filter, permission and location
 * clicks to listener objects. The view model drives the screen through renderState: top stats fill
 * the counters, loaded results become markers, and location changes toggle the warning cards, zoom
 * the camera and highlight the chosen filter. The map controller from the scope holds the
 * GoogleMap and its markers, which are cleared whenever results reload and when the view is
 * destroyed. onResume and the permission-granted path both refresh the view model, re-emit the
 * location state and reload, so changes made outside the screen show up on return.
 */
package ui.map

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton

import app.fusedlocation.ConfigMapper
import app.speedtest.NoPermissionBinding

import di.ScopeProvider

import injection.ViewModelResolver

import permissions.AlertDialogBuilder
import permissions.AlertDialogs
import permissions.AlertDialogs.PermissionCallback

import mapstats.MapStatsViewModel
import mapstats.MapViewAction
import mapstats.MapViewState

import permissionhost.FragmentHost

import tasks.PostRunnable

import java.util.Locale

import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToLong

import databinding.FragmentMapBinding
import databinding.TopStatsBinding

import model.Bucket
import model.FilterButton

import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R

import maps.MapController
import maps.PreferencesManager

import base.BaseFragment
import base.MvvmView
import base.UiAction
import base.UiState

import analytics.Analytics

import checker.PermissionChecker

import callbacks.HostCallbacks

import results.ResultMatcher

import actions.PermissionClickListener
import clicks.LocationClickListener

import viewbinding.ViewBindingLookup

class MapStatsFragment : BaseFragment(), MvvmView, PermissionCallback
{
  private val layoutId: Int = R.layout.fragment_map

  // Resolved on first access against this fragment's ViewModelStore and scope; NONE adds no
  // locking, so the first access must come from a single thread.
  override val viewModel: MapStatsViewModel by lazy(LazyThreadSafetyMode.NONE) {
    ViewModelResolver.resolve(MapStatsViewModel::class, viewModelStore, defaultViewModelCreationExtras, ScopeProvider.getScope(this))
  }

  // Taken from the same scope; it holds the GoogleMap and the marker list that renderState fills
  // and onDestroyView clears.
  val mapModel: MapController by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    ScopeProvider.getScope(this).get(null, MapController::class, null) as MapController
  }

  private val permissionChecker: PermissionChecker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    ScopeProvider.getScope(this).get(null, PermissionChecker::class, null) as PermissionChecker
  }

  // Set in onCreateView and nulled in onDestroyView; onPause, onResume and renderState use
  // binding!!, so they throw if they run while no view exists.
  private var binding: FragmentMapBinding? = null
  private lateinit var shakeAnimation: Animation
  // Filled in onViewCreated in the order ALL, BEST, WORST; the LocationChanged branch of
  // renderState reads it, so that state must not arrive before the view is created.
  private lateinit var filters: ArrayList<FilterButton>

  // Created for each view and dropped in onDestroyView; every lifecycle callback is forwarded to
  // it because a MapView only draws and frees its resources when it receives them.
  private var mapView: MapView? = null
  private val handler = Handler()

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)
    // Loaded once per fragment instance and reused to shake a warning card that is already
    // showing.
    shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_shake)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
  {
    val rootView = inflater.inflate(layoutIdValue, null, false)

    // Every view below is required by the layout
    fun missingView(parent: View, id: Int): Nothing =
        throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

    val fab = ViewBindingLookup.findChildView<FloatingActionButton>(rootView, R.id.fabLocation)
        ?: missingView(rootView, R.id.fabLocation)
    val filter_buttons = ViewBindingLookup.findChildView<LinearLayout>(rootView, R.id.filter_buttons)
        ?: missingView(rootView, R.id.filter_buttons)
    val layoutGpsSwitchedOn = ViewBindingLookup.findChildView<View>(rootView, R.id.layoutGpsSwitchedOn)
        ?: missingView(rootView, R.id.layoutGpsSwitchedOn)
    // The nested cards get their own bindings, which FragmentMapBinding exposes as
    // layoutGpsSwitchedOn and layoutNoPermission, each with a message and, for the permission
    // card, a button.
    val layoutConfigMapperBinding = ConfigMapper.bind(layoutGpsSwitchedOn)
    val layoutNoPermission = ViewBindingLookup.findChildView<View>(rootView, R.id.layoutNoPermission)
        ?: missingView(rootView, R.id.layoutNoPermission)
    val layoutNoPermissionBinding = NoPermissionBinding.bind(layoutNoPermission)
    val layoutTopStats = ViewBindingLookup.findChildView<View>(rootView, R.id.layoutTopStats)
        ?: missingView(rootView, R.id.layoutTopStats)
    val tvTopStatsPercentCellLabel = ViewBindingLookup.findChildView<TextView>(layoutTopStats, R.id.tvTopStatsPercentCellLabel)
        ?: missingView(layoutTopStats, R.id.tvTopStatsPercentCellLabel)
    val tvTopStatsPercentCellValue = ViewBindingLookup.findChildView<TextView>(layoutTopStats, R.id.tvTopStatsPercentCellValue)
        ?: missingView(layoutTopStats, R.id.tvTopStatsPercentCellValue)
    val tvTopStatsPercentWifiLabel = ViewBindingLookup.findChildView<TextView>(layoutTopStats, R.id.tvTopStatsPercentWifiLabel)
        ?: missingView(layoutTopStats, R.id.tvTopStatsPercentWifiLabel)
    val tvTopStatsPercentWifiValue = ViewBindingLookup.findChildView<TextView>(layoutTopStats, R.id.tvTopStatsPercentWifiValue)
        ?: missingView(layoutTopStats, R.id.tvTopStatsPercentWifiValue)
    val tvTopStatsPlacesLabel = ViewBindingLookup.findChildView<TextView>(layoutTopStats, R.id.tvTopStatsPlacesLabel)
        ?: missingView(layoutTopStats, R.id.tvTopStatsPlacesLabel)
    val tvTopStatsPlacesValue = ViewBindingLookup.findChildView<TextView>(layoutTopStats, R.id.tvTopStatsPlacesValue)
        ?: missingView(layoutTopStats, R.id.tvTopStatsPlacesValue)
    val tvTopStatsTestsLabel = ViewBindingLookup.findChildView<TextView>(layoutTopStats, R.id.tvTopStatsTestsLabel)
        ?: missingView(layoutTopStats, R.id.tvTopStatsTestsLabel)
    val tvTopStatsTestsValue = ViewBindingLookup.findChildView<TextView>(layoutTopStats, R.id.tvTopStatsTestsValue)
        ?: missingView(layoutTopStats, R.id.tvTopStatsTestsValue)
    // The cast only checks the type; the label views are looked up so a missing one fails fast,
    // but only the four value views go into TopStatsBinding.
    layoutTopStats as ConstraintLayout
    val layoutTopStatsBinding = TopStatsBinding(tvTopStatsPercentCellValue, tvTopStatsPercentWifiValue, tvTopStatsPlacesValue, tvTopStatsTestsValue)
    val mapContainerLayout = ViewBindingLookup.findChildView<LinearLayoutCompat>(rootView, R.id.mapContainerLayout)
        ?: missingView(rootView, R.id.mapContainerLayout)
    val statsDivider = ViewBindingLookup.findChildView<View>(rootView, R.id.statsDivider)
        ?: missingView(rootView, R.id.statsDivider)
    val tvAllResults = ViewBindingLookup.findChildView<TextView>(rootView, R.id.tvAllResults)
        ?: missingView(rootView, R.id.tvAllResults)
    val tvBestResult = ViewBindingLookup.findChildView<TextView>(rootView, R.id.tvBestResult)
        ?: missingView(rootView, R.id.tvBestResult)
    val tvMapHeader = ViewBindingLookup.findChildView<TextView>(rootView, R.id.tvMapHeader)
        ?: missingView(rootView, R.id.tvMapHeader)
    val tvWorstResult = ViewBindingLookup.findChildView<TextView>(rootView, R.id.tvWorstResult)
        ?: missingView(rootView, R.id.tvWorstResult)
    val binding = FragmentMapBinding(rootView as RelativeLayout, fab, layoutConfigMapperBinding, layoutNoPermissionBinding, layoutTopStatsBinding, mapContainerLayout, tvAllResults, tvBestResult, tvWorstResult)
    this.binding = binding

    // The MapView is built in code rather than inflated, and it sits in mapContainerLayout only
    // between onResume and onPause.
    mapView = MapView(requireContext())
    mapView!!.onCreate(savedInstanceState)
    return binding.root
  }

  override fun onDestroyView()
  {
    // Stops the view model first, then empties the markers and the map and nulls the GoogleMap so
    // the next onViewCreated asks for a new one.
    viewModel.stop()
    mapModel.markers?.clear()
    mapModel.googleMap?.clear()
    mapModel.googleMap = null
    mapView?.onDestroy()
    mapView = null
    binding = null
    super.onDestroyView()
  }

  override fun onLowMemory()
  {
    super.onLowMemory()
    mapView?.onLowMemory()
  }

  override fun onPause()
  {
    mapView?.onPause()
    // Detaching here is needed because onResume adds the same MapView again, and adding a view
    // that still has a parent throws IllegalStateException.
    binding!!.mapContainerLayout.removeView(mapView)
    super.onPause()
  }

  override fun onResume()
  {
    super.onResume()
    binding!!.mapContainerLayout.addView(mapView)
    mapView?.onResume()
    // Refreshing and then re-emitting the location state lets the cards and filters reflect
    // permission or GPS changes made while paused; reload(false) then fetches the data again.
    viewModel.refresh()
    viewModel.emitState(MapViewState.LocationChanged(viewModel.locationState))
    viewModel.reload(false)
  }

  override fun onStart()
  {
    super.onStart()
    mapView?.onStart()
  }

  override fun onStateCleared()
  {
  }

  override fun onStop()
  {
    mapView?.onStop()
    super.onStop()
  }

  override fun onSaveInstanceState(outState: Bundle)
  {
    mapView?.onSaveInstanceState(outState)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?)
  {
    super.onViewCreated(view, savedInstanceState)
    // The map controller comes from the scope; onDestroyView drops the map of an earlier view, so
    // each new view loads its own.
    if (mapModel.googleMap == null) {
      // The GoogleMap arrives asynchronously through MapReadyCallback; until then the camera zoom
      // in renderState is skipped by its null check.
      mapView?.getMapAsync(MapReadyCallback(this))
    }

    val binding = binding
    filters = arrayListOf(
        FilterButton(binding!!.tvAllResults, PreferencesManager.ResultFilter.ALL),
        FilterButton(binding.tvBestResult, PreferencesManager.ResultFilter.BEST),
        FilterButton(binding.tvWorstResult, PreferencesManager.ResultFilter.WORST))

    // i++ gives each listener the index of its button: 0 for ALL, 1 for BEST, 2 for WORST.
    var i = 0
    for (filter in filters) {
      filter.view.isClickable = true
      filter.view.setOnClickListener(FilterClickListener(this, filters, i++))
    }

    binding.layoutNoPermission.message.text = resources.getText(R.string.message_no_permission)
    // Both cards get fixed messages here, and their clicks go to listener objects that receive
    // this fragment.
    binding.layoutNoPermission.button.setOnClickListener(PermissionClickListener(this, 1))

    binding.layoutGpsSwitchedOn.message.text = resources.getText(R.string.map_no_gps_message)
    binding.fabLocation.setOnClickListener(LocationClickListener(this, 2))

    // Started only after the filters and listeners are in place, so states it emits find
    // everything renderState needs.
    viewModel.start(requireContext())

    // The cast requires the host context to implement HostCallbacks or be null; any other context
    // throws ClassCastException.
    val hostCallbacks: HostCallbacks? = context as HostCallbacks?
    hostCallbacks?.register(this)
  }

  override fun onRetryRequested()
  {
  }

  override fun renderState(viewState: UiState)
  {
    when (viewState) {
      is MapViewState.TopStatsLoaded -> {
        val testStats = viewState.stats
        binding!!.layoutTopStats.run {
          testsValue.text = String.format(Locale.US, "%d", testStats.testCount)
          placesValue.text = String.format(Locale.US, "%d", testStats.placeCount)

          // Cell share is a fraction and Wi-Fi takes the rest: cellPercent 0.25 with 8 tests shows
          // 25% cell and 75% Wi-Fi; with 0 tests Wi-Fi shows 0% and the cell share shows as given.
          var percentWifi: Float = if (testStats.testCount > 0) (1F - testStats.cellPercent) else 0F
          var percentCell: Float = testStats.cellPercent
          percentCellValue.text = "${(percentCell * 100F).roundToLong()}%"
          percentWifiValue.text = "${(percentWifi * 100F).roundToLong()}%"
        }
      }
      is MapViewState.ResultsLoaded -> {
        // First clear any existing markers
        mapModel.markers?.clear()
        mapModel.googleMap?.clear()

        // Store the first bucket, it is posted to the handler after 300ms
        var firstBucket: Bucket? = null

        // Marker index, counting down from the number of results
        var index: Float = viewState.results.size.toFloat()

        for (bucket: Bucket in viewState.results) {
          if (firstBucket == null) {
            firstBucket = bucket
          }
          // Decremented before use, so with 3 results the buckets get indexes 2, 1 and 0 in list
          // order.
          --index

          // A new session is created and prepared for each bucket, and a marker is added only when
          // ResultMatcher finds a match for that bucket among the session's results.
          var filterSession = Application.newTestSession()
          filterSession.prepare()
          val result = ResultMatcher.match(filterSession.results, bucket)
          result?.run {
            mapModel.addMarker(bucket, index)
          }
        }
        firstBucket?.run {
          handler.postDelayed(PostRunnable(3, this, this@MapStatsFragment), 300)
        }
      }
      is MapViewState.LocationChanged -> {
        val newLocationState = viewState.state
        binding!!.run {
          // Missing permission wins over GPS being off, and only one card shows at a time; a card
          // that is already visible when the same problem repeats is shaken as well as kept shown.
          if (!newLocationState.hasPermission) {
            layoutGpsSwitchedOn.root.visibility = View.GONE
            val layoutNoPermissionVisibility = layoutNoPermission.root.visibility
            if (layoutNoPermissionVisibility == View.VISIBLE) {
              (layoutNoPermission.root as CardView).startAnimation(shakeAnimation)
            }
            layoutNoPermission.root.visibility = View.VISIBLE
          } else if (!newLocationState.gpsEnabled) {
            layoutNoPermission.root.visibility = View.GONE
            val layoutGpsSwitchedOnVisibility = layoutGpsSwitchedOn.root.visibility
            if (layoutGpsSwitchedOnVisibility == View.VISIBLE) {
              (layoutGpsSwitchedOn.root as CardView).startAnimation(shakeAnimation)
            }
            layoutGpsSwitchedOn.root.visibility = View.VISIBLE
          } else {
            layoutNoPermission.root.visibility = View.GONE
            layoutGpsSwitchedOn.root.visibility = View.GONE
          }
        }
        newLocationState.location?.run {
          val markerLatLng = LatLng(this.latitude, this.longitude)
          // Skipped while the map is not ready; with a maxZoomLevel of 21 the camera animates to
          // the location at zoom 12, while with 10 it stays where it is.
          val googleMap = mapModel.googleMap
          // Only zoom in when the map supports zoom level 12
          if (googleMap != null && !(12F > googleMap.maxZoomLevel)) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng, 12F))
          }
        }
        // first throws NoSuchElementException if the filter type matches none of the three
        // buttons.
        val filter = filters.first { it.type == newLocationState.filterType }
        filter.view.setBackgroundResource(R.drawable.button_white_toggle_selected)
        filter.view.setTextColor(resources.getColor(R.color.filter_selected_text_color))
      }
    }
  }

  override fun handleViewAction(viewAction: UiAction)
  {
    when (viewAction) {
      // Asks for coarse and fine location with request code 2402, the same code both permission
      // callbacks check before acting.
      MapViewAction.RequestLocationPermission -> {
        val host = FragmentHost.of(this)
        AlertDialogs.show(
            AlertDialogBuilder(
                host,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                2402,
                host.context().getString(R.string.missing_location_permissions_rationale_label) ?: host.context().getString(R.string.rationale_ask),
                host.context().getString(android.R.string.ok),
                host.context().getString(android.R.string.cancel),
                R.style.AlertDialogCustom))
      }
      is MapViewAction.FilterSelected -> {
        // Highlights the chosen button with the same drawable and text color that the
        // LocationChanged branch uses.
        viewAction.filter.view.setBackgroundResource(R.drawable.button_white_toggle_selected)
        viewAction.filter.view.setTextColor(resources.getColor(R.color.filter_selected_text_color))
      }
    }
  }

  override val layoutIdValue: Int
    get() {
      // Supplies the layout that onCreateView inflates.
      return layoutId
    }

  override fun onPermissionsGranted(requestCode: Int, permissions: ArrayList<String>)
  {
    if (requestCode == 2402) {
      viewModel.refresh()
      for (perm in permissions) {
        // Logs one event per granted permission, its name stripped of the prefix and lowercased,
        // so android.permission.ACCESS_FINE_LOCATION becomes access_fine_location.
        Analytics.trackEvent("map_and_stats_fragment", perm.replace("android.permission.", "").lowercase(Locale.US), "allow_permission")
      }
      viewModel.emitState(MapViewState.LocationChanged(viewModel.locationState))
      viewModel.reload(false)
    }
  }

  override fun onPermissionsDenied(requestCode: Int, permissions: MutableList<String>)
  {
    if (requestCode == 2402) {
      // Clears the waiting flag and re-emits the location state so the cards match the denied
      // result; unlike the granted path, nothing is reloaded.
      viewModel.waitingForPermission = false
      viewModel.refresh()
      for (perm in permissions) {
        Analytics.trackEvent("map_and_stats_fragment", perm.replace("android.permission.", "").lowercase(Locale.US), "deny_permission")
      }
      viewModel.emitState(MapViewState.LocationChanged(viewModel.locationState))
    }
  }

  companion object
  {
    const val INITIAL_INDEX = 0
  }
}
