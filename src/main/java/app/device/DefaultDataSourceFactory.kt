package app.device

import android.content.Context

/** The player's HTTP data source factory: the user agent it sends and the meter it feeds. */
class DefaultDataSourceFactory(val context: Context, val userAgent: String, val bandwidthMeter: DefaultBandwidthMeter)
