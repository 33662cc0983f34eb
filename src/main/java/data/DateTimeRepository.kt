package data

typealias DateTimeRepository = repository.DateTimeRepository
