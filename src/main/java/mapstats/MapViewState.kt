/*
 * Defines the map screen's state and action types. Loaded stats, loaded result buckets and
 * location changes go out as MapViewState; location permission requests and filter picks come in
 * as MapViewAction.
 */
package mapstats

import android.location.Location
import base.UiAction
import base.UiState
import maps.PreferencesManager
import model.Bucket
import model.FilterButton

/** The counts over the stored results: tests, places, and the share run on a cellular network. */
data class TopStats(val testCount: Int, val placeCount: Int, val cellPercent: Float)

/**
 * Carries the permission, the GPS switch and the chosen filter with the location, which may be
 * null.
 */
data class LocationState(
    val hasPermission: Boolean,
    val gpsEnabled: Boolean,
    val location: Location?,
    val filterType: PreferencesManager.ResultFilter,
)

sealed class MapViewState : UiState {
    data class TopStatsLoaded(val stats: TopStats) : MapViewState()
    data class ResultsLoaded(val results: List<Bucket>) : MapViewState()
    data class LocationChanged(val state: LocationState) : MapViewState()
}

sealed class MapViewAction : UiAction {
    object RequestLocationPermission : MapViewAction()
    class FilterSelected(val filter: FilterButton) : MapViewAction()
}
