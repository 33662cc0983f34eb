/*
 * A holder for a FiveGExtractorFactory and a DeviceSdk, both exposed as public properties.
 */
package apiclient

import device.info.DeviceSdk
import fiveg.FiveGExtractorFactory

class FiveGFieldDataCollectorFactory(val fiveGExtractorFactory: FiveGExtractorFactory, val deviceSdk: DeviceSdk)
