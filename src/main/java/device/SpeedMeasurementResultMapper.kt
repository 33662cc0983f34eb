package device

class SpeedMeasurementResultMapper(val dateTimeRepository: repository.DateTimeRepository)
