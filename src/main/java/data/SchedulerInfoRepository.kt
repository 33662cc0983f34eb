/*
 * Keeps per-job fields in memory: an outer concurrent map from job id to an inner concurrent map
 * from field key to value. Every setter goes through put and every getter through get, while
 * deleteMessage drops a job's whole entry; nothing is written to storage.
 */
package data

import app.messages.Attachment
import app.storage.MessageStore
import java.util.concurrent.ConcurrentHashMap

/** Shared job data in memory, by id: each field as it was last put. */
class SchedulerInfoRepository : MessageStore {
    private val entries = ConcurrentHashMap<Long, MutableMap<String, Any>>()

    /**
     * Creates the job's entry even when value is null, so ids() still lists a job whose fields
     * were all cleared.
     */
    private fun put(id: Long, key: String, value: Any?) {
        val entry = entries.getOrPut(id) { ConcurrentHashMap() }
        // A null value removes the key, since ConcurrentHashMap does not accept null values.
        if (value != null) entry[key] = value else entry.remove(key)
    }

    private fun get(id: Long, key: String): Any? = entries[id]?.get(key)

    /**
     * A live view of the map's keys, not a copy.
     */
    fun ids(): Set<Long> = entries.keys

    override fun putMessage(data: String?, id: Long) = put(id, "body", data)

    override fun getSender(id: Long): String? = get(id, "sender") as String?

    override fun putAll(messages: MutableList<Any?>?, id: Long) = put(id, "attachments", messages)

    override fun deleteMessage(id: Long) {
        entries.remove(id)
    }

    override fun getBody(id: Long): String? = get(id, "body") as String?

    override fun getTitle(id: Long): String? = get(id, "title") as String?

    override fun getAttachments(id: Long): MutableList<Attachment> =
        (get(id, "attachments") as List<*>?).orEmpty().filterIsInstance<Attachment>().toMutableList()

    override fun updateMessage(data: String?, id: Long) = put(id, "body", data)

    override fun markRead(data: String?, id: Long) = put(id, "read", data)

    override fun updateHost(host: String?, id: Long) = put(id, "host", host)

    override fun updateIp(ip: String?, id: Long) = put(id, "ip", ip)
}
