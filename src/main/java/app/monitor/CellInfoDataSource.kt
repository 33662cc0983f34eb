/*
 * Exposes cell-tower changes as a monitor source covering five radio-technology states. On
 * construction it adds a listener to the provider's cell info cache under the cache's lock, and
 * every change the cache reports then calls notifyStateChanged.
 */
package app.monitor

import android.telephony.CellInfo
import app.trigger.MonitorDataSource
import app.trigger.TriggerKind
import app.trigger.TriggerType
import telephony.CellInfoListener
import telephony.CellInfoProvider

internal class CellInfoDataSource(
    val cellInfoProvider: CellInfoProvider,
) : MonitorDataSource() {

    override val triggerType = TriggerType.CELL_TRIGGER

    override val states = listOf(
        TriggerKind.GSM_CELL,
        TriggerKind.LTE_CELL,
        TriggerKind.NR_CELL,
        TriggerKind.CDMA_CELL,
        TriggerKind.WCDMA_CELL
    )

    /**
     * With no cell info cache this source is never registered and never notifies.
     */
    init {
        val cellInfoChangedListener = object : CellInfoListener {
            override fun onCellsInfoChanged(cellsInfo: List<CellInfo>) {
                // The changed cell list itself is ignored; only the fact that something changed is
                // passed on.
                notifyStateChanged()
            }
        }
        // Register the listener once, guarded by the cache's lock.
        cellInfoProvider.cellInfoCache?.let { cellInfoCache ->
            synchronized(cellInfoCache.lock) {
                if (!cellInfoCache.listeners.contains(cellInfoChangedListener)) {
                    cellInfoCache.listeners.add(cellInfoChangedListener)
                }
            }
        }
    }
}
