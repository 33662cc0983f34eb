package app.config

typealias ApiSecret = model.ApiSecret
