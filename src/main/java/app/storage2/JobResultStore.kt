/*
 * Holds one backing object in entities whose kind depends on the constructor used: a map, codec,
 * table or list. The continuation reads it as a collection and the getters read it as a
 * ConcurrentHashMap, so each member only works with the matching constructor.
 */
package app.storage2

import table.DatabaseTable
import encoding.Base64Codec
import keys.ResultKey
import results.JobResult
import results.VideoResult
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class JobResultStore : TaskContinuation {

    @JvmField
    var entities: Any?

    constructor() {
        this.entities = ConcurrentHashMap<Any, Any>()
    }

    constructor(base64: Base64Codec) {
        this.entities = base64
    }

    constructor(databaseTable: DatabaseTable) {
        this.entities = databaseTable
    }

    constructor(list: List<*>) {
        this.entities = list
    }

    override fun then(task: PendingTask): Any? {
        val copy = ArrayList<Any?>()
        // Copying gives the completed task a snapshot unaffected by later changes to the list.
        copy.addAll(entities as Collection<*>)
        return TaskUtils.completed(copy)
    }

    val jobResult: JobResult?
        get() {
        val value = (entities as ConcurrentHashMap<*, *>)[ResultKey.JOB_RESULT]
        // Returns null both when the key is absent and when the stored value has another type.
        if (value is JobResult) {
            return value
        }
        return null
    }


    val video: VideoResult?
        get() {
        val value = (entities as ConcurrentHashMap<*, *>)[ResultKey.VIDEO]
        if (value is VideoResult) {
            return value
        }
        return null
    }
}
