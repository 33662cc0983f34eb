package time

import inject.Provider

/** A source of the current time in milliseconds. */
interface Clock {
    fun getTime(): Long
}

/** Provides the wall clock. */
class ClockFactory : Provider<Clock> {
    override fun get(): Clock = object : Clock {
        override fun getTime() = System.currentTimeMillis()
    }

    class InstanceHolder {
        companion object {
            @JvmField
            val INSTANCE = ClockFactory()
        }
    }
}
