package mapper

typealias GenericMapper = app.streams.StreamUtils
