/*
 * Maps instance factories by a string key built from each factory's type, binding id and arguments
 * hash, and keeps a set of observers; each registry's identity comes from a random UUID.
 */
package registry

import binding.BindingToken
import factory.InstanceFactory
import factory.InstanceObserver
import mapping.MappingKeys
import java.util.UUID

class FactoryRegistry(val enabled: Boolean = false) {

    val instanceId: String = UUID.randomUUID().toString()

    var observers = HashSet<InstanceObserver<*>>()
    val factoriesByKey: HashMap<String, InstanceFactory<*>> = HashMap()

    val bindings = HashSet<BindingToken>()
    val items = ArrayList<Any>()

    fun register(instanceFactory: InstanceFactory<*>) {
        val instanceKey = instanceFactory.key
        val mappingKey = MappingKeys.buildKey(
            instanceKey.type,
            instanceKey.bindingId,
            instanceKey.argumentsHash
        )
        // A later factory with the same type, binding id and arguments hash replaces the earlier
        // one.
        factoriesByKey[mappingKey] = instanceFactory
    }

    /**
     * Two registries are equal only if they share an instanceId, so separately created registries
     * never compare equal, even with identical contents.
     */
    override fun equals(other: Any?): Boolean =
        when {
            this === other -> true
            other != null && FactoryRegistry::class == other::class ->
                instanceId == (other as FactoryRegistry).instanceId
            else -> false
        }

    fun addObserver(observer: InstanceObserver<*>) {
        observers.add(observer)
    }

    override fun hashCode(): Int {
        return instanceId.hashCode()
    }
}
