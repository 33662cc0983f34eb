package factory

import binding.BindingToken
import parameter.ParametersHolder
import scope.KoinScope
import kotlin.reflect.KClass

class InstanceKey(val type: KClass<*>, val bindingId: BindingToken? = null, val argumentsHash: Int = 0)

/**
 * Builds instances of one type: a scoped factory keeps one instance per scope, any other builds a
 * new one on each lookup.
 */
class InstanceFactory<T>(
    val key: InstanceKey,
    val scoped: Boolean,
    private val definition: (KoinScope, ParametersHolder) -> T,
) {
    fun get(scope: KoinScope, parameters: ParametersHolder): T = definition(scope, parameters)
}

/** A definition that is told about the instances it builds. */
interface InstanceObserver<T>
