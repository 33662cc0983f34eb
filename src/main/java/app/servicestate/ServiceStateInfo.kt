/*
 * Maps Android's 5G NR state codes to a named enum.
 */
package app.servicestate

object ServiceStateInfo {
    /** Android's NR_STATE_* values. */
    enum class NrState(val value: Int) { NONE(0), RESTRICTED(1), NOT_RESTRICTED(2), CONNECTED(3) }
}
