package app.config

import app.callbacks.TaskConfig
import app.callbacks.TestConfig
import app.callbacks.ThroughputServer
import app.callbacks.ThroughputServers
import app.storage.SettingsStore
import measurement.TestSize

/**
 * The config that TaskExecutor hands a task's jobs: the download servers that the task's config
 * overrides list under "throughput_servers" ({test_type, url, sampling_interval_ms, duration_ms}).
 */
class TaskConfigProvider(private val configRepository: SettingsStore) {
    fun configFor(taskName: String): TaskConfig {
        val overrides = configRepository.profile.tasks.firstOrNull { it.name == taskName }?.configOverrides
        val servers = overrides?.values?.optJSONArray("throughput_servers") ?: return TaskConfig()
        return TaskConfig(TestConfig(ThroughputServers((0 until servers.length()).map {
            val server = servers.getJSONObject(it)
            ThroughputServer(
                TestSize.valueOf(server.getString("test_type")),
                server.getString("url"),
                server.optLong("sampling_interval_ms", 100L),
                server.optLong("duration_ms", 10_000L)
            )
        })))
    }
}
