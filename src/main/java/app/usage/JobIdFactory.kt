package app.usage

import java.util.UUID

/** Makes the unique id of each job run. */
open class JobIdFactory {
    fun newId(): String = UUID.randomUUID().toString()
}
