package repositories

typealias DateTimeRepository = repository.DateTimeRepository
