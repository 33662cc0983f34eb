package util

/** A part handed to SpeedTestRunner's Component constructor. */
interface Component
