package clicks

import android.view.View
import ui.map.MapStatsFragment

/** Merged click listener; id 2: the location button shows the location state again. */
class LocationClickListener(private val target: Any, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            2 -> (target as MapStatsFragment).viewModel.showLocation()
        }
    }
}
