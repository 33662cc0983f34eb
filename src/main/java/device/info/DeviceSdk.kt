package device.info

import android.os.Build
import config.BuildConfig

/**
 * Used to access Android's [Build.VERSION]
 */
class DeviceSdk(@Suppress("UNUSED_PARAMETER") sdkInt: Int) {

    // The constructor argument is ignored; the running device's SDK level is used.
    val sdkVersion: Int = Build.VERSION.SDK_INT

    /**
     * Computed once, from the running device's SDK rather than the constructor argument.
     */
    val isScheduledTestSupported: Boolean = sdkVersion >= BuildConfig.MIN_API_LEVEL_TO_RUN_SCHEDULED_TEST

    /** The SDK runs from API 21 (JobScheduler, AlarmManager.setExact). */
    val isSupported: Boolean = sdkVersion >= Build.VERSION_CODES.LOLLIPOP

    /** Commands reach the JobService through transient extras, which exist from API 28. */
    fun supportsJobScheduler(): Boolean = isAtLeastApi28()

    fun supportsBatteryManager(): Boolean = isAtLeastApi21()

    fun supportsEuicc(): Boolean = isAtLeastApi28()

    fun isAtLeastApi17(): Boolean = sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1

    fun isAtLeastApi18(): Boolean = sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2

    fun isAtLeastApi21(): Boolean = sdkVersion >= Build.VERSION_CODES.LOLLIPOP

    fun isAtLeastApi23(): Boolean = sdkVersion >= Build.VERSION_CODES.M

    fun isAtLeastApi24(): Boolean = sdkVersion >= Build.VERSION_CODES.N

    fun isAtLeastApi26(): Boolean = sdkVersion >= Build.VERSION_CODES.O

    fun isAtLeastApi28(): Boolean = sdkVersion >= Build.VERSION_CODES.P

    fun isAtLeastApi29(): Boolean = sdkVersion >= Build.VERSION_CODES.Q

    fun isAtLeastApi30(): Boolean = sdkVersion >= Build.VERSION_CODES.R

    /**
     * 31 is Android 12 (Build.VERSION_CODES.S), compared as a plain number.
     */
    fun isAtLeastApi31(): Boolean = sdkVersion >= 31

}
