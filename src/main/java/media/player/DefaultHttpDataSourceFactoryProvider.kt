package media.player

import config.DataUsageLimitsMapper

/** Handed to the video test's player with the player-API checker that its data sources depend on. */
class DefaultHttpDataSourceFactoryProvider(val versionChecker: DataUsageLimitsMapper)
