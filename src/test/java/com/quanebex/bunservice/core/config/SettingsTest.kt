package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import com.quanebex.bunservice.tools.ToolRegistry
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Settings as the app joins them: SettingsManager on its DataStore, and app_config run by the real
 * ToolRegistry with the settings the server would pass it.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs a tool as McpServer does, with the current stored settings; returns (isError, text). */
    private suspend fun call(registry: ToolRegistry, name: String, args: JsonObject): Pair<Boolean, String> {
        val r = registry.executeTool(name, args, SettingsManager(app).settingsFlow.first())
        return r.isError to r.content.first().text!!
    }

    private suspend fun appConfig(registry: ToolRegistry, vararg args: Pair<String, Any>): JsonObject {
        val (isError, text) = call(registry, "app_config", buildJsonObject {
            for ((k, v) in args) when (v) {
                is Boolean -> put(k, v)
                is Number -> put(k, v)
                else -> put(k, v.toString())
            }
        })
        assertFalse(text, isError)
        return Json.parseToJsonElement(text).jsonObject
    }

    private fun JsonObject.at(vararg path: String): JsonPrimitive =
        path.dropLast(1).fold(this) { o, k -> o[k]!!.jsonObject }[path.last()]!!.jsonPrimitive

    @Test
    fun settingsSurviveRestart() = runBlocking {
        val sm = SettingsManager(app)
        sm.updateDarkMode(true)
        sm.updatePort(9123)
        sm.updateTunnelSecret("tunnel-secret")
        sm.updateTunnelServerPort(0)

        // A restarted process opens the file anew. This one still holds the live store (DataStore
        // refuses a second on the same file), so a fresh store reads a copy of what is on disk.
        val file = app.preferencesDataStoreFile("settings")
        val copy = File(file.parentFile, "restarted.preferences_pb").also { file.copyTo(it, overwrite = true) }
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val read = try {
            settingsFlow(PreferenceDataStoreFactory.create(scope = scope) { copy }.data).first()
        } finally {
            scope.cancel()
        }
        assertTrue(read.darkMode)
        assertEquals(9123, read.port)
        assertEquals("tunnel-secret", read.tunnelSecret)
        assertEquals(1, read.tunnelServerPort)
        // Untouched keys read their defaults.
        assertEquals(AppSettings().maxRequestKb, read.maxRequestKb)
    }

    @Test
    fun appConfigGetMasksSecretsAndSchemaGivesLimits() = runBlocking {
        SettingsManager(app).updateBearerToken("abcdef0123456789")
        val registry = ToolRegistry(app)

        assertEquals("abcd…6789", appConfig(registry, "action" to "get").at("service", "bearerToken").content)
        assertEquals("abcdef0123456789",
            appConfig(registry, "action" to "get", "maskSecrets" to false).at("service", "bearerToken").content)

        val schema = appConfig(registry, "action" to "schema")
        assertEquals("refused", schema.at("service", "port", "outOfRange").content)
        assertEquals(1024L, schema.at("service", "port", "min").long)
        assertEquals("clamped", schema.at("engine", "maxRequestKb", "outOfRange").content)
        assertEquals(16384L, schema.at("engine", "maxRequestKb", "max").long)
        assertEquals(500L, schema.at("tunnel", "tunnelReconnectDelayMs", "min").long)
        assertTrue(schema.at("tunnel", "tunnelSecret", "secret").boolean)
    }

    @Test
    fun appConfigSetRefusesBadValueClampsAndGuardsSecrets() = runBlocking {
        val registry = ToolRegistry(app)

        val refused = appConfig(registry, "action" to "set", "port" to 80, "darkMode" to true)
        assertFalse(refused.at("ok").boolean)
        assertTrue(refused["errors"]!!.jsonObject.containsKey("port"))
        assertFalse("a refused patch stores nothing", SettingsManager(app).settingsFlow.first().darkMode)

        val set = appConfig(registry, "action" to "set", "config" to """{"engine":{"maxRequestKb":20000},"port":9001}""")
        assertTrue(set.at("ok").boolean)
        assertEquals(16384L, set.at("clamped", "maxRequestKb", "stored").long)
        assertEquals(9001, SettingsManager(app).settingsFlow.first().port)
        assertEquals(16384, appConfig(registry, "action" to "get").at("engine", "maxRequestKb").content.toInt())

        val noSecret = appConfig(registry, "action" to "set", "bearerToken" to "new-token-value", "allowSecrets" to false)
        assertFalse(noSecret.at("ok").boolean)
        assertEquals("", SettingsManager(app).settingsFlow.first().bearerToken)
        assertTrue(appConfig(registry, "action" to "set", "bearerToken" to "new-token-value").at("ok").boolean)
        assertEquals("new-token-value", SettingsManager(app).settingsFlow.first().bearerToken)
    }

    @Test
    fun patchValidationRefusesEachBadEntry() = runBlocking {
        val sm = SettingsManager(app)
        val bad = mapOf(
            "nope" to """{"nope":1}""",                          // unknown key
            "serverRunning" to """{"serverRunning":true}""",     // read-only
            "maxRequestKb" to """{"maxRequestKb":"big"}""",      // not an integer
            "tunnelReconnectDelayMs" to """{"tunnelReconnectDelayMs":1.5}""",
            "darkMode" to """{"darkMode":"maybe"}""",            // not a boolean
            "disabledTools" to """{"disabledTools":5}""",        // not a string
            "accentColorIndex" to """{"accentColorIndex":8}""",  // no such palette entry
            "port" to """{"port":70000}""",
            "tunnelServerHost" to """{"tunnelServerHost":" "}""",
            "engine" to """{"engine":3}""",                      // a group must be an object
            "config" to """{}""",                                // nothing to set
        )
        for ((key, patch) in bad) {
            val r = sm.applyPatch(Json.parseToJsonElement(patch).jsonObject, allowSecrets = true)
            assertFalse(patch, r.at("ok").boolean)
            assertTrue("$patch -> $r", r["errors"]!!.jsonObject.containsKey(key))
        }
        assertEquals(AppSettings(), sm.settingsFlow.first())
    }

    @Test
    fun editsClampEachNumberAndCoerceChoices() = runBlocking {
        val sm = SettingsManager(app)
        // name -> stored range, per the per-key edits in core/config.
        val ranges = mapOf(
            "maxConcurrentTools" to 1L..16L, "toolCallRateLimitPerMin" to 0L..60000L, "maxRequestKb" to 64L..16384L,
            "toolResultMaxChars" to 0L..1_000_000L, "requestTimeoutMs" to 5000L..300000L, "defaultLimit" to 10L..500L,
            "stringLimit" to 10L..1000L, "disasmLimit" to 20L..5000L, "disasmMaxBytes" to 256L..65536L,
            "hexdumpMaxBytes" to 16L..4096L, "maxCompareRanges" to 10L..5000L, "defaultDisasmBytes" to 16L..16384L,
            "maxPatchBytes" to 1L..65536L, "maxSnapshots" to 1L..100L, "maxAudits" to 10L..1000L,
            "maxBuildOutputs" to 10L..2000L, "defaultBuildVariants" to 1L..64L, "tunnelServerPort" to 1L..65535L,
            "tunnelRequestedRemotePort" to 0L..65535L, "tunnelMaxReconnectAttempts" to 0L..1000L,
            "tunnelReconnectDelayMs" to 500L..60000L, "tunnelHeartbeatTimeoutMs" to 5000L..300000L,
        )
        for ((extreme, pick) in listOf(-1_000_000_000L to LongRange::first, 2_000_000_000L to LongRange::last)) {
            val r = sm.applyPatch(buildJsonObject { ranges.keys.forEach { put(it, extreme) } }, allowSecrets = true)
            val current = r["current"]!!.jsonObject.values.flatMap { it.jsonObject.entries }.associate { it.key to it.value }
            for ((name, range) in ranges) assertEquals(name, pick(range), current[name]!!.jsonPrimitive.long)
        }

        sm.applyPatch(Json.parseToJsonElement("""{"nativeBackend":"Rizin","outputConflictStrategy":"Overwrite"}""").jsonObject, true)
        sm.settingsFlow.first().let { assertEquals("none", it.nativeBackend); assertEquals("rename", it.outputConflictStrategy) }
        sm.applyPatch(Json.parseToJsonElement("""{"nativeBackend":"rizin","outputConflictStrategy":"overwrite"}""").jsonObject, true)
        sm.settingsFlow.first().let { assertEquals("rizin", it.nativeBackend); assertEquals("overwrite", it.outputConflictStrategy) }
    }
}
