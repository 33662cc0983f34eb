package app.support

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.text.TextUtils
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import d5.EventLogger
import d5.LogEventTask
import d5.MeasurementService
import json.JsonUtils
import m4.TelemetryClient
import m4.TelemetryServiceProxy
import model.ScanConfig
import org.json.JSONException
import org.json.JSONObject
import reporting.CrashReporter

/**
 * Simple adapter to adapt a callback to either a different callback, or something else
 */
class CallbackAdapter(var delegate: Any?) : RemoteCall<i4.Api.Client, Any?>, OnCompleteListener<Any?>, EventLogger {
    /**
     * The crash reporter becomes the delegate; of the methods here, only parseConfig casts the
     * delegate to CrashReporter.
     */
    constructor(crashReporter: CrashReporter) : this(delegate = crashReporter)

    override fun logEvent(appId: String?, params: Bundle?) {
        // TextUtils.isEmpty treats both null and "" as missing, so neither is passed on to the
        // delegate's dispatch.
        if (TextUtils.isEmpty(appId)) {
            // No app id is known for the event, log an error
            (delegate as MeasurementService).log?.let { it.b().error.log("_err", "AppId not known when logging event") }
            return
        }

        (delegate as MeasurementService).worker.execute(
            LogEventTask(
                this,
                appId,
                params
            )
        )
    }

    /**
     * Forwards a failed task's exception to the delegate.
     */
    override fun onComplete(task: Task<Any?>) {
        val completionSource = delegate as TaskCompletionSource<Any?>
        // The exception from task.exception reaches the delegate only when task.isSuccessful is false;
        // otherwise nothing is called.
        if (!task.isSuccessful) {
            val e = task.exception
            completionSource.setException(e!!)
        }
    }

    /**
     * Sends the delegate's data to the client's service in a one-way binder call.
     */
    override fun accept(client: i4.Api.Client, taskSource: Any) {
        val telemetryData: TelemetryData? = delegate as TelemetryData?
        val completionSource = taskSource as TaskCompletionSource<Any?>
        val service = (client as TelemetryClient).service as TelemetryServiceProxy
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.descriptor)
        // A leading 0 or 1 tells the receiver whether a TelemetryData payload follows; a null delegate
        // writes only the 0.
        if (telemetryData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            telemetryData.writeToParcel(parcel, 0)
        }
        try {
            // A one-way transaction: no reply parcel is passed and the call does not wait for the
            // remote side.
            service.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // The parcel is recycled even if transact throws, and in that case completionSource is
            // never completed.
            parcel.recycle()
        }
        // completionSource completes with null straight after sending, because a one-way call
        // returns no result.
        completionSource.setResult(null)
    }

    /**
     * Each key missing from config falls back on its own. For example, {"count": 5} overrides
     * count and keeps the other four fallback values. A JSONException is reported and returns
     * fallbackConfig whole.
     */
    fun parseConfig(config : JSONObject?, fallbackConfig : ScanConfig) : ScanConfig {
        return if (config == null) {
            // no config defined
            fallbackConfig
        } else {
            try {
                ScanConfig(
                    JsonUtils.optIntOrNull("count", config) ?: fallbackConfig.count,
                    JsonUtils.optLongOrNull("same_location_interval_ms", config)
                        ?: fallbackConfig.sameLocationIntervalMs,
                    JsonUtils.optBooleanOrNull("enable_information_elements", config)
                        ?: fallbackConfig.informationElementsEnabled,
                    JsonUtils.optIntOrNull("information_elements_count", config)
                        ?: fallbackConfig.informationElementsCount,
                    JsonUtils.optIntOrNull("information_elements_byte_limit", config)
                        ?: fallbackConfig.informationElementsByteLimit
                )
            } catch (jsonException: JSONException) {
                (delegate as CrashReporter).reportException(jsonException)
                fallbackConfig
            }
        }
    }
}
