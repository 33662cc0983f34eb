package app.support

/* The video test's name for the player-API checker. */
typealias DataUsageLimitsMapper = config.DataUsageLimitsMapper
