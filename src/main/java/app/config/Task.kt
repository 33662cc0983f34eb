package app.config

/** A unit of SDK work that the scheduler runs; triggers decide when it may start or must stop. */
class Task
