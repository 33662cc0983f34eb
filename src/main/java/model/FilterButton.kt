package model

import android.widget.TextView
import maps.PreferencesManager

/** A filter's button and the filter it selects. */
class FilterButton(val view: TextView, val type: PreferencesManager.ResultFilter)
