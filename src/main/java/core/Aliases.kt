package core

typealias VideoMeasurementResultMapper = app.support.UnescapingUrlFormatter
typealias MappingUtils = config.DataUsageLimitsMapper
