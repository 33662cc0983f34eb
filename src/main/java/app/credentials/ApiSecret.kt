package app.credentials

typealias ApiSecret = model.ApiSecret
