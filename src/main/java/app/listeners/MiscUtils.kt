/*
 * Static helpers for null-checked length, map list creation, reading a binder from a parcel, flag
 * merging and supplying a fixed dispatcher factory.
 */
package app.listeners

import android.os.Parcel
import androiddispatch.MainThreadDispatcherFactory
import dispatch.DispatcherFactory
import kotlin.jvm.internal.Intrinsics
import remote.RemoteService
import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.ServiceConfigurationError

object MiscUtils {

    // Null checks that report the parameter names given by the caller.
    @JvmStatic
    fun checkedLength(
        sequence: CharSequence?,
        sequenceName: String,
        transform: Function1<*, *>?,
        transformName: String
    ): Int {
        // Each check throws with the name the caller passed, before any use of the value.
        Intrinsics.checkNotNullParameter(sequence, sequenceName)
        Intrinsics.checkNotNullParameter(transform, transformName)
        return sequence!!.length
    }

    @JvmStatic
    fun putNewList(linkedHashMap: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        // Replaces any existing value for key, and the returned list stays reachable through the
        // map as the caller fills it.
        linkedHashMap[key] = list
        return list
    }

    @JvmStatic
    fun readBinder(parcel: Parcel): RemoteService? {
        val service = RemoteService.Stub.asInterface(parcel.readStrongBinder())
        // The parcel is recycled here, so the caller must not touch it after this call.
        parcel.recycle()
        return service
    }

    @JvmStatic
    fun combineFlags(caller: Int, preloadedFlag: Int, startFlag: Int): Int {
        val placeHolderFlag = preloadedFlag or startFlag

        val mask = placeHolderFlag or caller

        // The result is the OR of all three arguments with bit 128 always set, e.g.
        // combineFlags(1, 2, 4) gives 7 or 128 = 135.
        return mask or 0 or 128
    }

    @JvmStatic
    fun loadServices(): MutableIterator<DispatcherFactory> = try {
        Arrays.asList<DispatcherFactory>(MainThreadDispatcherFactory()).iterator()
    } catch (e: Throwable) {
        // Any failure building the iterator surfaces as a ServiceConfigurationError carrying the
        // original cause.
        throw ServiceConfigurationError(e.message, e)
    }
}
