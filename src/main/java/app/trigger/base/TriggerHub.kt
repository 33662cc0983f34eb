package app.trigger.base

import app.trigger.DataSource

object TriggerHub {
    /** Told by a data source when the state its triggers read may have changed. */
    fun interface TriggerListener {
        fun onStateChanged(dataSource: DataSource)
    }
}
