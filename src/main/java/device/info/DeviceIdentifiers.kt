/*
 * Reads four Build identifiers that exist from API 31, returning null on older devices so those
 * fields are never read there; the level check goes through DeviceSdk, hence the NewApi
 * suppression.
 */
package device.info

import android.annotation.SuppressLint
import android.os.Build

class DeviceIdentifiers(val deviceSdk: DeviceSdk) {


    @SuppressLint("NewApi")
    fun getOdmSku(): String? = if (deviceSdk.isAtLeastApi31()) Build.ODM_SKU
    else null

    @SuppressLint("NewApi")
    fun getSku(): String? = if (deviceSdk.isAtLeastApi31()) Build.SKU
    else null

    @SuppressLint("NewApi")
    fun getSocManufacturer(): String? = if (deviceSdk.isAtLeastApi31()) Build.SOC_MANUFACTURER
    else null

    @SuppressLint("NewApi")
    fun getSocModel(): String? = if (deviceSdk.isAtLeastApi31()) Build.SOC_MODEL
    else null

}
