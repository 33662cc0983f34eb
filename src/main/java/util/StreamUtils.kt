package util

import java.io.Closeable
import java.io.IOException

/** Joins header and address values with commas, leaving nulls out, and closes streams quietly. */
object StreamUtils {
    @JvmStatic
    fun joinList(values: List<String?>): String = values.filterNotNull().joinToString(",")

    @JvmStatic
    fun joinArray(values: Array<String?>): String = joinList(values.asList())

    @JvmStatic
    fun joinStrings(vararg values: String?): String = joinList(values.asList())

    @JvmStatic
    fun joinLongs(values: List<Long>): String = values.joinToString(",")

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}
