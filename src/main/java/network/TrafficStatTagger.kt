package network

import device.info.DeviceSdk

/** Tags the SDK's own traffic in the traffic stats; it checks the API level through [deviceSdk]. */
class TrafficStatTagger(val deviceSdk: DeviceSdk)
