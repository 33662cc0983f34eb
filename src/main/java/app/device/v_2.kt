package app.device

/** Load error policy: a failed load is retried up to minimumLoadableRetryCount times. */
class v_2(val minimumLoadableRetryCount: Int = 3)
