package androidx.appcompat.widget

import app.storage.NetworkTracker
import telephony.TelephonyInfoFactory

/** The connection switcher factory of the speed and latency jobs. */
class j_2(val networkRepository: NetworkTracker, val serviceWrapper: TelephonyInfoFactory)
