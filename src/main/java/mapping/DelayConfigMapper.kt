package mapping

/** Maps the cross-task delay config; handed to SpeedTestRunner's first constructor. */
interface DelayConfigMapper
