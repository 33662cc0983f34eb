package repository

/** The SDK's clock is app.storage.DateFormats; the other DateTimeRepository names alias it. */
typealias DateTimeRepository = app.storage.DateFormats
