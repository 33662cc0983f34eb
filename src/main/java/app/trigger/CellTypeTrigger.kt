/*
 * Decides whether a task's cell-type condition holds by asking the data source's cell info
 * provider whether any visible cell matches the configured radio type. The provider is read fresh
 * on each check. A missing provider or a null cell list makes the condition false.
 */
package app.trigger

import android.annotation.SuppressLint
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import app.tasks.Task
import app.core.Trigger
import app.monitor.CellInfoDataSource

internal class CellTypeTrigger(
    private val cellTriggerType: CellTriggerType,
    private val dataSource: CellInfoDataSource
) : Trigger(dataSource) {

    override val triggerType = cellTriggerType.triggerType

    @SuppressLint("NewApi")
    override fun isConditionMet(task: Task): Boolean {
        val cellInfoProvider = dataSource.cellInfoProvider
        return when (cellTriggerType) {
            // The capability check runs inside the lambda for each cell, so if supportsCellInfo()
            // is false, any() returns false even when a CellInfoLte is listed; an empty list is
            // also false.
            CellTriggerType.LTE_CELL -> cellInfoProvider?.cellInfoList()?.any {
                cellInfoProvider.capabilities.supportsCellInfo() && it is CellInfoLte
            } ?: false
            // NR is answered by hasNrCell() rather than by a type check on the cell list.
            CellTriggerType.NR_CELL -> cellInfoProvider?.hasNrCell() ?: false

            CellTriggerType.GSM_CELL -> cellInfoProvider?.cellInfoList()?.any {
                cellInfoProvider.capabilities.supportsCellInfo() && it is CellInfoGsm
            } ?: false
            CellTriggerType.CDMA_CELL -> cellInfoProvider?.cellInfoList()?.any {
                cellInfoProvider.capabilities.supportsCellInfo() && it is CellInfoCdma
            } ?: false
            CellTriggerType.WCDMA_CELL -> cellInfoProvider?.cellInfoList()?.any {
                // WCDMA is gated by its own capability check, while LTE, GSM and CDMA all share
                // supportsCellInfo().
                cellInfoProvider.capabilities.supportsWcdmaCellInfo() && it is CellInfoWcdma
            } ?: false
        }
    }
}
