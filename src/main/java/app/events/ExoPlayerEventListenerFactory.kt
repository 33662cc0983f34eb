package app.events

import config.DataUsageLimitsMapper

/** Handed to the video test's player with the player-API checker that its legacy listener depends on. */
class ExoPlayerEventListenerFactory(val versionChecker: DataUsageLimitsMapper)
