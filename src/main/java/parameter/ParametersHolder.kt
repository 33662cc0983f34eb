package parameter

/** The parameters handed to a definition when an instance is built. */
class ParametersHolder(val values: MutableList<Any?> = mutableListOf())
