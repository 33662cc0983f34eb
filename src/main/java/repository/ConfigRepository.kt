package repository

/** The config repository, as the config handlers name it. */
typealias ConfigRepository = app.storage.SettingsStore
