package app.time

typealias DateTimeRepository = repository.DateTimeRepository
