package config

import app.monitor.ConfigRepositoryImpl
import backend.SdkBackend
import config.ConfigParseResult.ConfigParseFailure
import config.ConfigParseResult.ConfigParseSuccess
import device.info.ServiceLocator
import networking.Endpoints
import networking.NetworkManager
import networking.NetworkResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val locator = ServiceLocator.from(RuntimeEnvironment.getApplication()).apply {
        _dataSource = null
        _keyValueStore = null
        _configRepository = null
    }

    private fun fetch(backend: SdkBackend): ConfigParseResult {
        var body = ""
        NetworkManager().get(Endpoints(backend.url, backend.url).config, object : NetworkManager.ResultListener {
            override fun onResult(result: NetworkResult) {
                body = String((result as NetworkResult.ResultBody).body)
            }

            override fun onCancel() {}
        })
        return locator.configMapper.parse(body)
    }

    @Test
    fun servedConfigIsAppliedKeptAndABadOneRefused() {
        val repository = locator.configRepository() as ConfigRepositoryImpl
        assertFalse(repository.isEnabled())
        val file = File.createTempFile("config", ".json")
        SdkBackend(file).use { backend ->
            file.writeText(CONFIG)
            repository.applyConfig(fetch(backend) as ConfigParseSuccess)
            file.writeText("{\"content\": {}}")
            assertTrue(fetch(backend) is ConfigParseFailure)
        }
        assertTrue(repository.isEnabled() && repository.isLocked())
        val task = repository.config.taskConfig.tasks.single()
        assertEquals(listOf("DOWNLOAD"), task.jobs)
        assertEquals(3, repository.getStringSet("t1").overrides.values.getInt("timeout"))
        assertEquals(5, repository.getStringSet("t1").overrides.values.getInt("upload_interval"))
        assertEquals(60000L, repository.getProfile().crossTaskDelayConfig.delays.single().delayMillis)

        val reloaded = ConfigRepositoryImpl(locator)
        assertEquals(repository.config, reloaded.config)
    }

    @Test
    fun unreadableStoredConfigIsDroppedAndKillSwitchKept() {
        locator.keyValueStore.putString("sdk_config_json-back", "not json")
        locator.keyValueStore.putBoolean("sdk_enabled", false)
        val repository = ConfigRepositoryImpl(locator)
        assertFalse(repository.isEnabled())
        assertFalse(repository.isSdkEnabled())
        assertNull(locator.keyValueStore.getString("sdk_config_json-back", null))
        assertEquals(-1L, repository.getLong2("back"))
    }

    private companion object {
        const val CONFIG = """{"content": {"lastModifiedAt": "2026-12-01", "metaId": 3, "config_id": 7,
            "config_hash": "h1", "cohort_id": "c1", "config": {"upload_interval": 5,
            "task_config": {"cross_task_delays": [{"tag": "speed", "triggers": [], "delay_in_ms": 60000}]},
            "tasks": [{"name": "t1", "jobs": ["DOWNLOAD"], "schedule": {"repeat_period_in_ms": 3600000},
                "execution_triggers": [], "interruption_triggers": [], "config_overrides": {"timeout": 3}}],
            "use_telephony_call_state": true}}}"""
    }
}
