package api

/** The listener holder (j4.i_2) that a ClientHolder keeps. */
typealias TaskParams = j4.i_2
