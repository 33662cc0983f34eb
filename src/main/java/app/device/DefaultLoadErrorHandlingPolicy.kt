package app.device

/** Load error policy: a failed load is retried up to minimumLoadableRetryCount times. */
class DefaultLoadErrorHandlingPolicy(val minimumLoadableRetryCount: Int = 3)
