package app.permissions

typealias PermissionChecker = checker.PermissionChecker
