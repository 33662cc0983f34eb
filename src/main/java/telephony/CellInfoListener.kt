/*
 * A single-method callback that is given the list of cells when it changes.
 */
package telephony

import android.telephony.CellInfo

fun interface CellInfoListener {
    fun onCellsInfoChanged(cellsInfo: List<CellInfo>)
}
