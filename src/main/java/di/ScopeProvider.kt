/*
 * Keeps one registry of three definitions and gives each fragment its own KoinScope, built on that
 * registry and the fragment's application context. getOrPut returns the stored scope on later
 * calls for the same fragment, and the WeakHashMap keeps no fragment reachable.
 */
package di

import androidx.fragment.app.Fragment
import checker.PermissionChecker
import factory.InstanceFactory
import factory.InstanceKey
import mapstats.MapStatsViewModel
import maps.MapController
import registry.FactoryRegistry
import scope.KoinScope
import java.util.WeakHashMap

/** The app's definitions, and one scope per screen that lives as long as the screen. */
object ScopeProvider {
    val registry = FactoryRegistry().apply {
        register(InstanceFactory(InstanceKey(PermissionChecker::class), true) { scope, _ ->
            PermissionChecker(scope.context)
        })
        register(InstanceFactory(InstanceKey(MapController::class), true) { _, _ -> MapController() })
        // The false flag leaves this definition unscoped, unlike the two above; its
        // PermissionChecker is looked up from the scope.
        register(InstanceFactory(InstanceKey(MapStatsViewModel::class), false) { scope, _ ->
            MapStatsViewModel(scope.get(null, PermissionChecker::class, null) as PermissionChecker)
        })
    }

    private val scopes = WeakHashMap<Fragment, KoinScope>()

    fun getScope(fragment: Fragment): KoinScope =
        scopes.getOrPut(fragment) { KoinScope(registry, fragment.requireContext().applicationContext) }
}
