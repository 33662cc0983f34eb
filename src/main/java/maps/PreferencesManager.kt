package maps

object PreferencesManager {
    /** Which results the map shows: all, or the best or worst one of each place. */
    enum class ResultFilter { ALL, BEST, WORST }
}
