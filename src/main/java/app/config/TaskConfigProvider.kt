/*
 * Builds the TaskConfig for one named task from the JSON overrides that the SettingsStore profile
 * keeps for it. configFor finds the task, then reads three sections on their own: the server list,
 * the video object and the background object. Each section falls back to empty JSON when it is
 * absent. Missing values take the defaults given here or in VideoConfig. The results are put
 * together into a TestConfig and a TaskSettings.
 */
package app.config

import app.callbacks.BackgroundConfig
import app.callbacks.TaskConfig
import app.callbacks.TaskSettings
import app.callbacks.TestConfig
import app.callbacks.ThroughputServer
import app.callbacks.ThroughputServers
import app.callbacks.VideoConfig
import app.callbacks.VideoItem
import app.storage.SettingsStore
import measurement.TestSize
import org.json.JSONArray
import org.json.JSONObject

/**
 * The config that TaskExecutor hands a task's jobs, from the task's config overrides: the download
 * servers under "throughput_servers" ({test_type, url, sampling_interval_ms, duration_ms}), the
 * video test under "video" (its "items" {weight, provider, resource, quality} and the VideoConfig
 * settings by their snake_case names) and the background detector under "background".
 */
class TaskConfigProvider(private val configRepository: SettingsStore) {
    fun configFor(taskName: String): TaskConfig {
        // The first task with a matching name wins. If no task matches, or the task has no
        // overrides, the result is a default TaskConfig: no servers, the default video settings
        // and a background timing of zero.
        val overrides = configRepository.profile.tasks.firstOrNull { it.name == taskName }?.configOverrides?.values
            ?: return TaskConfig()
        // If the key is absent or is not an array, an empty array is used, so the server list ends
        // up empty.
        val servers = overrides.optJSONArray("throughput_servers") ?: JSONArray()
        // A server without a known test type or a url is left out; a job left without a server
        // reports that as its error.
        val throughputServers = ThroughputServers((0 until servers.length()).mapNotNull {
            // getString throws when test_type or url is missing. valueOf throws when test_type is
            // not an exact, case-sensitive TestSize name. getJSONObject throws when an entry is
            // not an object. runCatching turns each of these into null, and mapNotNull then drops
            // it.
            runCatching {
                val server = servers.getJSONObject(it)
                // The timing keys are optional. For example, {"test_type": a valid name, "url":
                // "u"} gives a sampling interval of 100 ms and a duration of 10000 ms.
                ThroughputServer(
                    TestSize.valueOf(server.getString("test_type")),
                    server.getString("url"),
                    server.optLong("sampling_interval_ms", 100L),
                    server.optLong("duration_ms", 10_000L)
                )
            }.getOrNull()
        })
        // If "video" is absent, every VideoConfig field below takes its default.
        val video = overrides.optJSONObject("video") ?: JSONObject()
        val items = video.optJSONArray("items") ?: JSONArray()
        // This default instance supplies every fallback, so a missing key keeps VideoConfig's own
        // value. For example, a missing buffering_timeout gives 10000.
        val defaults = VideoConfig()
        // The arguments are positional and follow VideoConfig's constructor order. If two lines of
        // the same type were swapped, such as min_buffer_ms and max_buffer_ms, the values would go
        // to the wrong fields with no error.
        val videoConfig = VideoConfig(
            (0 until items.length()).map {
                // Unlike a bad server, a non-object item is kept, not dropped. It becomes
                // VideoItem(0, "", "", "") because optInt and optString fall back to 0 and "".
                val item = items.optJSONObject(it) ?: JSONObject()
                VideoItem(item.optInt("weight"), item.optString("provider"), item.optString("resource"), item.optString("quality"))
            },
            video.optLong("test_length", defaults.testLength),
            video.optLong("global_timeout", defaults.globalTimeout),
            video.optLong("initialisation_timeout", defaults.initialisationTimeout),
            video.optLong("buffering_timeout", defaults.bufferingTimeout),
            video.optLong("seeking_timeout", defaults.seekingTimeout),
            video.optLong("video_info_request_timeout", defaults.videoInfoRequestTimeout),
            video.optBoolean("adaptive_streaming", defaults.adaptiveStreaming),
            video.optInt("url_resolver_type", defaults.urlResolverType),
            video.optString("url_format", defaults.urlFormat),
            video.optString("result_format", defaults.resultFormat),
            video.optString("runner_script", defaults.runnerScript),
            video.optString("resolver_parameter", defaults.resolverParameter),
            video.optString("resolver_config", defaults.resolverConfig),
            video.optString("live_video_url", defaults.liveVideoUrl),
            video.optInt("min_buffer_ms", defaults.minBufferMs),
            video.optInt("max_buffer_ms", defaults.maxBufferMs),
            video.optInt("buffer_for_playback_ms", defaults.bufferForPlaybackMs),
            video.optInt("buffer_for_playback_after_rebuffer_ms", defaults.bufferForPlaybackAfterRebufferMs),
            video.optString("playback_settings", defaults.playbackSettings)
        )
        // If this section is absent, both detection values are 0, which matches BackgroundConfig's
        // defaults.
        val background = overrides.optJSONObject("background") ?: JSONObject()
        return TaskConfig(
            TestConfig(throughputServers),
            TaskSettings(videoConfig, BackgroundConfig(background.optLong("detection_delay"), background.optLong("detection_timeout")))
        )
    }
}
