package binding

/** Qualifier that tells apart definitions of the same type. */
data class BindingToken(val name: String)
