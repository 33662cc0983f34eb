package app.fusedlocation

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.config.DataUsageLimits
import app.speedtest.throughput.ConnectionRepository
import config.ConfigJsonMapper
import config.ConfigParseResult
import config.RemoteConfig
import config.TaskConfig
import config.TaskConfigMapper
import meteor.test.and.grade.internet.connection.speed.R
import networking.NetworkManager
import org.json.JSONArray
import org.json.JSONObject
import viewbinding.ViewBindingLookup

/**
 * Merged class. As the map screen's GPS-off card: bind() gives the card and its message. As the
 * config parser: parse reads the config JSON that ConfigRepositoryImpl stores and the backend
 * serves, {"content": {metadata, "config": overrides plus task_config, tasks and
 * use_telephony_call_state}}. As the video test's source factory: the connection checker and the
 * HTTP client that its URL resolvers use.
 */
class ConfigMapper {
    lateinit var root: CardView
    lateinit var message: TextView
    lateinit var overridesMapper: ConfigJsonMapper
    lateinit var taskConfigMapper: TaskConfigMapper
    lateinit var connectionChecker: ConnectionRepository
    lateinit var httpClient: NetworkManager
    lateinit var ipv4Obfuscator: ipobfuscation.Ipv4Obfuscator
    lateinit var ipv6Obfuscator: ipobfuscation.Ipv6Obfuscator
    var euiccManager: android.telephony.euicc.EuiccManager? = null

    constructor(root: CardView, message: TextView) {
        this.root = root
        this.message = message
    }

    constructor(overridesMapper: ConfigJsonMapper, taskConfigMapper: TaskConfigMapper) {
        this.overridesMapper = overridesMapper
        this.taskConfigMapper = taskConfigMapper
    }

    /** As the device IP resolver: the obfuscators that public IPs pass through. */
    constructor(ipv4Obfuscator: ipobfuscation.Ipv4Obfuscator, ipv6Obfuscator: ipobfuscation.Ipv6Obfuscator) {
        this.ipv4Obfuscator = ipv4Obfuscator
        this.ipv6Obfuscator = ipv6Obfuscator
    }

    /** As the eUICC info: the eUICC manager, where the SDK has one. */
    constructor(euiccManager: android.telephony.euicc.EuiccManager?, buildInfo: device.info.DeviceSdk) {
        this.euiccManager = euiccManager
    }

    constructor(connectionChecker: ConnectionRepository, httpClient: NetworkManager) {
        this.connectionChecker = connectionChecker
        this.httpClient = httpClient
    }

    /** A config without content or config, or with a task that fails to read, is a failure. */
    fun parse(configJson: String): ConfigParseResult = try {
        val content = JSONObject(configJson).getJSONObject("content")
        val config = content.getJSONObject("config")
        val overridesJson = JSONObject(config.toString())
        for (key in TASK_KEYS) overridesJson.remove(key)
        val overrides = overridesMapper.fromJson(overridesJson, null, true)
        val tasksJson = config.optJSONArray("tasks") ?: JSONArray()
        val tasks = (0 until tasksJson.length()).mapNotNull {
            taskConfigMapper.taskMapper.create(tasksJson.getJSONObject(it), overrides, DataUsageLimits())
        }
        val taskConfig = TaskConfig(
            taskConfigMapper.crossTaskDelaysMapper.fromJson(config.optJSONObject("task_config")),
            tasks,
            config.optBoolean("use_telephony_call_state", false)
        )
        ConfigParseResult.ConfigParseSuccess(
            RemoteConfig(
                content.optString("lastModifiedAt", ""),
                content.optInt("metaId", -1),
                content.optInt("config_id", -1),
                content.optString("config_hash", ""),
                content.optString("cohort_id", ""),
                overrides,
                taskConfig
            )
        )
    } catch (e: Exception) {
        ConfigParseResult.ConfigParseFailure(e)
    }

    companion object {
        private val TASK_KEYS = listOf("task_config", "tasks", "use_telephony_call_state")

        @JvmStatic
        fun bind(view: View): ConfigMapper {
            val message = ViewBindingLookup.findChildView<TextView>(view, R.id.message)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.message))
            return ConfigMapper(view as CardView, message)
        }
    }
}
