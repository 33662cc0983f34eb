package app.secrets

/** Which app states a data-usage limit counts in: any state, foreground only or background only. */
enum class AppStatusMode(val value: Int) {
    ALL(0),
    FOREGROUND(1),
    BACKGROUND(2);

    companion object {
        /** The mode with [value], or the default for an unknown value. */
        @JvmStatic
        fun fromValue(value: Int): AppStatusMode = values().firstOrNull { it.value == value } ?: AppStatusModeDefaults.DEFAULT
    }
}

object AppStatusModeDefaults {
    @JvmField
    val DEFAULT = AppStatusMode.ALL
}
