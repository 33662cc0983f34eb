package app.trigger

import app.trigger.base.TriggerHub.TriggerListener

/**
 * What the triggers of one family read their state from. While a listener (the hub) is set, the
 * source watches its system events and tells the listener when the state may have changed.
 */
abstract class DataSource {
    abstract val type: TriggerType
    abstract val states: List<TriggerKind>

    open var listener: TriggerListener? = null

    fun getHub(): TriggerListener? = listener

    fun setHub(hub: TriggerListener?) {
        listener = hub
    }

    fun notifyListener() {
        listener?.onStateChanged(this)
    }

    open fun start() {}
}

/** The data-source base of the monitor's sources: [triggerType] names their group. */
abstract class MonitorDataSource : DataSource() {
    abstract val triggerType: TriggerType
    override val type: TriggerType get() = triggerType

    fun notifyStateChanged() = notifyListener()
}

/** The data-source base of the connection sources: [triggerType] names the group, [triggerKinds] the kinds. */
abstract class ConnectionDataSourceBase : DataSource() {
    abstract val triggerType: TriggerType
    abstract val triggerKinds: List<TriggerKind>
    override val type: TriggerType get() = triggerType
    override val states: List<TriggerKind> get() = triggerKinds
}
