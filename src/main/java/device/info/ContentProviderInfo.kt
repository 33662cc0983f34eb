/*
 * Bundles a ContentResolver with a DeviceSdk and has no behaviour of its own.
 */
package device.info

import android.content.ContentResolver

class ContentProviderInfo(
    val contentResolver: ContentResolver,
    val deviceSdk: DeviceSdk
)
