package app.speedtest

/** Supplies a value on demand. */
interface ValueSupplier {
    fun get(): Any?
}

/** A value that may be absent. */
abstract class OptionalValue {
    abstract fun isPresent(): Boolean

    /** The value; throws when absent. */
    abstract fun get(): Any
}

class PresentValue(private val value: Any) : OptionalValue() {
    override fun isPresent() = true

    override fun get() = value
}

class AbsentValue private constructor() : OptionalValue() {
    override fun isPresent() = false

    override fun get(): Any = throw IllegalStateException("Value is absent")

    companion object {
        @JvmField
        val INSTANCE = AbsentValue()
    }
}

/** Flag values read from the debug overrides file, by package and then by flag name. */
class FlagOverrides(val flags: HashMap<String, HashMap<String, String>>)

object FlagStore {
    /** Guards reading the flag overrides. */
    @JvmField
    val lock = Any()
}
