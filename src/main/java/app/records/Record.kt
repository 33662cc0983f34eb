package app.records

/** A stored record. */
class Record
