/*
 * Wraps CellInfoCache.startListening so it can be posted as a Runnable.
 */
package cell

import cellinfo.CellInfoCache

class StartListeningRunnable(private val cache: CellInfoCache) : Runnable {
    override fun run() = cache.startListening()
}
