/*
 * Builds the key from class and qualifier, then creates a new instance on every call for unscoped
 * factories and caches scoped ones by key.
 */
package scope

import android.content.Context
import binding.BindingToken
import mapping.MappingKeys
import parameter.ParametersHolder
import registry.FactoryRegistry
import kotlin.reflect.KClass

/** Resolves instances from a registry; scoped definitions live as long as this scope. */
class KoinScope(private val registry: FactoryRegistry, val context: Context) {
    private val instances = HashMap<String, Any?>()

    fun get(parameters: (() -> ParametersHolder)?, clazz: KClass<*>, qualifier: BindingToken?): Any? {
        val key = MappingKeys.buildKey(clazz, qualifier, 0)
        val factory = registry.factoriesByKey[key]
            ?: throw IllegalStateException("No definition found for $key")
        // Parameters are built only when a supplier is given.
        val params = parameters?.invoke() ?: ParametersHolder()
        if (!factory.scoped) {
            return factory.get(this, params)
        }
        // A factory that returns null runs again on the next call, because getOrPut treats a
        // stored null as absent.
        return instances.getOrPut(key) { factory.get(this, params) }
    }
}
