package actions

import android.view.View
import ui.map.MapStatsFragment

/** Merged click listener; id 1: the no-permission card's button asks for the location permission. */
class PermissionClickListener(private val target: Any, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            1 -> (target as MapStatsFragment).viewModel.requestLocationPermission()
        }
    }
}
