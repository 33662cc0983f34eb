package config

/** The data-usage limits repository that JobConfigProvider may be built with. */
class DataUsageLimitsRepository
