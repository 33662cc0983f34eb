package settings

typealias SettingsProvider = app.storage.SettingsStore
