/*
 * Groups the five app standby bucket trigger kinds under one trigger type and holds the
 * SystemStatus from which ConnectivityTrigger reads the current bucket.
 */
package app.trigger

import app.system.SystemStatus

class AppStandbyDataSource(val systemStatus: SystemStatus) : DataSource() {

    override val type = TriggerType.APP_BUCKET_TRIGGER
    override val states = listOf(
        TriggerKind.APP_BUCKET_ACTIVE,
        TriggerKind.APP_BUCKET_FREQUENT,
        TriggerKind.APP_BUCKET_RARE,
        TriggerKind.APP_BUCKET_RESTRICTED,
        TriggerKind.APP_BUCKET_WORKING_SET,
    )
}
