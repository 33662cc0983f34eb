package app.speedtest

/** Entries bound by key, with a flag per key that was set through a RequestFactory. */
class NoPermissionBinding {
    val entries = HashMap<String?, BindingEntry?>()

    @JvmField
    val flags: MutableMap<String?, Boolean> = HashMap()

    fun copy(): NoPermissionBinding {
        val copy = NoPermissionBinding()
        copy.entries.putAll(entries)
        copy.flags.putAll(flags)
        return copy
    }

    fun put(key: String?, entry: BindingEntry?) {
        entries[key] = entry
    }

    fun bind(key: String?, entry: BindingEntry?) {
        put(key, entry)
        flags[key] = true
    }
}
