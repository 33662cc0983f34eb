package core

typealias VideoMeasurementResultMapper = app.support.VideoMeasurementResultMapper
typealias MappingUtils = config.DataUsageLimitsMapper
