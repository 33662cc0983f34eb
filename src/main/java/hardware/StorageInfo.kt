package hardware

import android.content.Context

/** The device's storage, read through the context's directories. */
class StorageInfo(val context: Context)
