package config

/** Provides a configuration on demand. */
interface ConfigProvider<T> {
    fun get(): T
}
