package mapping

import binding.BindingToken
import kotlin.reflect.KClass

/** The key a definition is registered and looked up under. */
object MappingKeys {
    fun buildKey(type: KClass<*>, bindingId: BindingToken?, argumentsHash: Int): String =
        "${type.java.name}:${bindingId?.name ?: ""}:$argumentsHash"
}
