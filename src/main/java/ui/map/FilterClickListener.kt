package ui.map

import android.view.View
import meteor.test.and.grade.internet.connection.speed.R
import model.FilterButton

/** Selects the filter at index: the other buttons lose the selected look, the view model shows its results. */
class FilterClickListener(
    private val fragment: MapStatsFragment,
    private val filters: List<FilterButton>,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        filters.forEachIndexed { i, filter ->
            if (i != index) {
                filter.view.background = null
                filter.view.setTextColor(fragment.resources.getColor(R.color.filter_text_color))
            }
        }
        fragment.viewModel.selectFilter(filters[index])
    }
}
