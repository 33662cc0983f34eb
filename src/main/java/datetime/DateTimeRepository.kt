package datetime

typealias DateTimeRepository = repository.DateTimeRepository
