package job

import app.storage.NetworkTracker
import telephony.TelephonyInfoFactory

/** The connection switcher factory of the speed and latency jobs. */
class ConnectionSwitcherFactory(val networkRepository: NetworkTracker, val serviceWrapper: TelephonyInfoFactory)
