package time

typealias DateTimeRepository = repository.DateTimeRepository
