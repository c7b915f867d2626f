package com.quanebex.bunservice.core.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.quanebex.bunservice.ui.theme.AccentColor
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * All app settings, persisted in one Preferences DataStore.
 *
 * The application, ToolRegistry's app_config and the view model each construct their own
 * SettingsManager, but every instance in the process shares the one DataStore from [storeFor]:
 * DataStore refuses a second live instance on the same file, and two would lose each other's writes.
 * Each write goes through the single-key edits beside this file, so their clamping applies no
 * matter whether a value comes from the UI or from app_config.
 */
class SettingsManager(context: Context) {

    /** The DataStore keys; the names are the on-disk identity, so they never change. */
    object Keys {
        val DARK_MODE = booleanPreferencesKey("dark_mode")
        val ACCENT_COLOR = intPreferencesKey("accent_color")
        val PORT = intPreferencesKey("port")
        val BEARER_TOKEN = stringPreferencesKey("bearer_token")
        val SERVER_RUNNING = booleanPreferencesKey("server_running")
        val AUTH_ENABLED = booleanPreferencesKey("auth_enabled")
        val MAX_CONCURRENT_TOOLS = intPreferencesKey("max_concurrent_tools")
        val TOOL_CALL_RATE_LIMIT_PER_MIN = intPreferencesKey("tool_call_rate_limit_per_min")
        val DISABLED_TOOLS = stringPreferencesKey("disabled_tools")
        val MAX_REQUEST_KB = intPreferencesKey("max_request_kb")
        val TOOL_RESULT_MAX_CHARS = intPreferencesKey("tool_result_max_chars")
        val REQUEST_TIMEOUT_MS = intPreferencesKey("request_timeout_ms")
        val DEFAULT_LIMIT = intPreferencesKey("default_limit")
        val STRING_LIMIT = intPreferencesKey("string_limit")
        val DISASM_LIMIT = intPreferencesKey("disasm_limit")
        val DISASM_MAX_BYTES = intPreferencesKey("disasm_max_bytes")
        val MAX_PATCH_BYTES = intPreferencesKey("max_patch_bytes")
        val HEXDUMP_MAX_BYTES = intPreferencesKey("hexdump_max_bytes")
        val MAX_COMPARE_RANGES = intPreferencesKey("max_compare_ranges")
        val DEFAULT_DISASM_BYTES = intPreferencesKey("default_disasm_bytes")
        val INDEX_CACHE_ENABLED = booleanPreferencesKey("index_cache_enabled")
        val PARSE_METADATA_IN_LIST = booleanPreferencesKey("parse_metadata_in_list")
        val EDIT_STRICT_VALIDATION = booleanPreferencesKey("edit_strict_validation")
        val EDIT_CHECK_DEEP = booleanPreferencesKey("edit_check_deep")
        val AUTO_SNAPSHOT_BEFORE_EDIT = booleanPreferencesKey("auto_snapshot_before_edit")
        val EDIT_AUTO_PERSIST = booleanPreferencesKey("edit_auto_persist")
        val MAX_SNAPSHOTS = intPreferencesKey("max_snapshots")
        val MAX_AUDITS = intPreferencesKey("max_audits")
        val OUTPUT_CONFLICT_STRATEGY = stringPreferencesKey("output_conflict_strategy")
        val WRITE_PATCH_REPORT = booleanPreferencesKey("write_patch_report")
        val BUILD_COPY_TO_WORK_DIR = booleanPreferencesKey("build_copy_to_work_dir")
        val MAX_BUILD_OUTPUTS = intPreferencesKey("max_build_outputs")
        val DEFAULT_BUILD_VARIANTS = intPreferencesKey("default_build_variants")
        val NATIVE_BACKEND = stringPreferencesKey("native_backend")
        val EMULATION_ENABLED = booleanPreferencesKey("emulation_enabled")
        val DISASM_PSEUDO_FALLBACK = booleanPreferencesKey("disasm_pseudo_fallback")
        val LEAN_TOOLS = booleanPreferencesKey("lean_tools")
        val COLLECT_TOOL_STATS = booleanPreferencesKey("collect_tool_stats")
        val TOOL_STATS_PERSIST = booleanPreferencesKey("tool_stats_persist")
        val TUNNEL_ENABLED = booleanPreferencesKey("tunnel_enabled")
        val TUNNEL_SERVER_HOST = stringPreferencesKey("tunnel_server_host")
        val TUNNEL_SERVER_PORT = intPreferencesKey("tunnel_server_port")
        val TUNNEL_REMOTE_PORT = intPreferencesKey("tunnel_remote_port")
        val TUNNEL_SECRET = stringPreferencesKey("tunnel_secret")
        val TUNNEL_USE_TLS = booleanPreferencesKey("tunnel_use_tls")
        val TUNNEL_AUTO_RECONNECT = booleanPreferencesKey("tunnel_auto_reconnect")
        val TUNNEL_MAX_RECONNECT = intPreferencesKey("tunnel_max_reconnect")
        val TUNNEL_RECONNECT_DELAY = longPreferencesKey("tunnel_reconnect_delay")
        val TUNNEL_HEARTBEAT_TIMEOUT = longPreferencesKey("tunnel_heartbeat_timeout")
    }

    private val dataStore: DataStore<Preferences> = storeFor(context.applicationContext ?: context)

    /**
     * A read error (not a corrupt file, which the store replaces) reads as an empty store, i.e. all
     * defaults, so the UI and the server keep running on defaults instead of crashing.
     */
    val settingsFlow: Flow<AppSettings> = com.quanebex.bunservice.core.config.settingsFlow(
        dataStore.data.catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }
    )

    suspend fun updateServerRunning(value: Boolean) { dataStore.edit { serverRunningEdit(it, value) } }
    suspend fun updateDarkMode(value: Boolean) { dataStore.edit(DarkModeUpdate(value)) }
    suspend fun updateAccentColor(value: Int) { dataStore.edit(accentColorEdit(value)) }
    suspend fun updatePort(value: Int) { dataStore.edit { portEdit(it, value) } }
    suspend fun updateBearerToken(value: String) { dataStore.edit(bearerTokenEdit(value)) }

    suspend fun updateTunnelEnabled(value: Boolean) { dataStore.edit { setTunnelEnabled(it, value) } }
    suspend fun updateTunnelServerHost(value: String) { dataStore.edit { setTunnelServerHost(it, value) } }
    suspend fun updateTunnelServerPort(value: Int) { dataStore.edit { setTunnelServerPort(it, value) } }
    suspend fun updateTunnelRequestedRemotePort(value: Int) { dataStore.edit { setTunnelRequestedRemotePort(it, value) } }
    suspend fun updateTunnelSecret(value: String) { dataStore.edit { setTunnelSecret(it, value) } }
    suspend fun updateTunnelUseTls(value: Boolean) { dataStore.edit { setTunnelUseTls(it, value) } }
    suspend fun updateTunnelAutoReconnect(value: Boolean) { dataStore.edit { setTunnelAutoReconnect(it, value) } }
    suspend fun updateTunnelMaxReconnectAttempts(value: Int) { dataStore.edit { setTunnelMaxReconnectAttempts(it, value) } }

    /**
     * All settings grouped as app_config shows them. With [mask], secret values show only their
     * ends, so a `get` can be pasted into a chat or log without leaking the token.
     */
    fun snapshot(settings: AppSettings, mask: Boolean): JsonObject = buildJsonObject {
        for (group in GROUPS) {
            putJsonObject(group) {
                for (f in FIELDS) if (f.group == group) {
                    val v = f.read(settings)
                    put(f.name, if (f.secret && v is String) JsonPrimitive(maskSecret(mask, v)) else toJson(v))
                }
            }
        }
    }

    /**
     * Type, default and limits of every setting. Defaults are what an empty store reads as, and the
     * clamped ranges are found by running each edit on the extreme values, so the schema cannot
     * drift from what a write really stores.
     */
    suspend fun schema(): JsonObject {
        val defaults = toSettings(emptyPreferences())
        return buildJsonObject {
            for (group in GROUPS) {
                putJsonObject(group) {
                    for (f in FIELDS) if (f.group == group) putJsonObject(f.name) {
                        put("type", f.kind.label)
                        put("default", toJson(f.read(defaults)))
                        val range = f.valid ?: clampRange(f)
                        if (range != null) {
                            put("min", range.first)
                            put("max", range.last)
                            put("outOfRange", if (f.valid != null) "refused" else "clamped")
                        }
                        f.choices?.let { c -> putJsonArray("enum") { c.forEach { add(JsonPrimitive(it)) } } }
                        if (f.secret) put("secret", true)
                        if (f.write == null) put("readOnly", true)
                    }
                }
            }
            put("notes", "set takes a flat object or one grouped like get (service/engine/...). A patch with any " +
                "invalid entry stores nothing; out-of-range numbers that an edit clamps are stored clamped and " +
                "listed under 'clamped'. Secret fields are masked on get and need allowSecrets=true on set.")
        }
    }

    /**
     * Validates every entry of [patch] first and writes nothing if any is refused, so a typo in one
     * key cannot leave half a patch applied. Accepted values are written in one DataStore edit
     * through the per-key edits, then read back to report the ones an edit clamped.
     */
    suspend fun applyPatch(patch: JsonObject, allowSecrets: Boolean): JsonObject {
        val errors = LinkedHashMap<String, String>()
        val values = LinkedHashMap<Field, Any>()
        for ((key, element) in flatten(patch, errors)) {
            val f = BY_NAME[key]
            when {
                f == null -> errors[key] = "unknown setting"
                f.write == null -> errors[key] = "read-only"
                f.secret && !allowSecrets -> errors[key] = "secret field; needs allowSecrets=true"
                else -> parse(f, element)?.let { values[f] = it } ?: run { errors[key] = invalidMessage(f) }
            }
        }
        if (errors.isEmpty() && values.isEmpty()) errors["config"] = "no settings given"
        if (errors.isNotEmpty()) {
            return buildJsonObject {
                put("ok", false)
                putJsonObject("errors") { errors.forEach { (k, m) -> put(k, m) } }
                put("message", "nothing was stored")
            }
        }
        val stored = dataStore.edit { p -> for ((f, v) in values) f.write!!(p, v) }
        val after = toSettings(stored)
        return buildJsonObject {
            put("ok", true)
            putJsonArray("applied") { values.keys.forEach { add(JsonPrimitive(it.name)) } }
            putJsonObject("clamped") {
                for ((f, v) in values) {
                    val now = f.read(after)
                    if (now != v) putJsonObject(f.name) { put("requested", toJson(v)); put("stored", toJson(now)) }
                }
            }
            put("current", snapshot(after, true))
        }
    }

    /** The lowest and highest value an edit lets through, or null when it stores any number. */
    private suspend fun clampRange(f: Field): LongRange? {
        val write = f.write ?: return null
        val (lo, hi) = when (f.kind) {
            Kind.INT -> Int.MIN_VALUE to Int.MAX_VALUE
            Kind.LONG -> Long.MIN_VALUE to Long.MAX_VALUE
            else -> return null
        }
        suspend fun probe(v: Any): Long {
            val p = mutablePreferencesOf()
            write(p, v)
            return (f.read(toSettings(p)) as Number).toLong()
        }
        val min = probe(lo)
        val max = probe(hi)
        return if (min == lo.toLong() && max == hi.toLong()) null else min..max
    }

    private fun parse(f: Field, e: JsonElement): Any? {
        val p = e as? JsonPrimitive ?: return null
        val v: Any = when (f.kind) {
            Kind.BOOL -> p.booleanOrNull
            Kind.INT -> p.intOrNull
            Kind.LONG -> p.longOrNull
            Kind.STRING -> if (p.isString) p.content else null
        } ?: return null
        if (f.valid != null && (v as Number).toLong() !in f.valid) return null
        // The edit stores any host text, so an empty one is stopped here: it could never connect.
        if (f.name == "tunnelServerHost" && (v as String).isBlank()) return null
        return v
    }

    private fun invalidMessage(f: Field): String = when {
        f.valid != null -> "expects ${f.kind.label} in ${f.valid.first}..${f.valid.last}"
        f.name == "tunnelServerHost" -> "expects a non-empty host name"
        else -> "expects ${f.kind.label}"
    }

    /**
     * A patch is flat (`{"port": 9000}`) or grouped like [snapshot] (`{"service": {"port": 9000}}`).
     * When app_config gets no config string its own arguments are the patch, so its control
     * arguments are skipped here rather than reported as unknown settings.
     */
    private fun flatten(patch: JsonObject, errors: MutableMap<String, String>): List<Pair<String, JsonElement>> {
        val out = ArrayList<Pair<String, JsonElement>>()
        for ((k, v) in patch) {
            when {
                k in CONTROL_ARGS -> Unit
                k in GROUPS -> (v as? JsonObject)?.forEach { (ik, iv) -> out += ik to iv }
                    ?: run { errors[k] = "expects an object of settings" }
                else -> out += k to v
            }
        }
        return out
    }

    private fun maskSecret(mask: Boolean, v: String): String {
        if (!mask || v.isBlank()) return v
        if (v.length <= 8) return "****"
        return "${v.take(4)}…${v.takeLast(4)}"
    }

    private enum class Kind(val label: String) { BOOL("boolean"), INT("integer"), LONG("integer"), STRING("string") }

    /**
     * One app_config entry: its JSON name (the AppSettings property), the group it shows under, how
     * it reads from AppSettings and which edit writes it (null: read-only). [valid] is a range that
     * the edit itself does not clamp, so values outside it are refused instead of stored.
     */
    private class Field(
        val name: String,
        val group: String,
        val kind: Kind,
        val read: (AppSettings) -> Any,
        val write: (suspend (MutablePreferences, Any) -> Unit)?,
        val secret: Boolean = false,
        val valid: LongRange? = null,
        val choices: List<String>? = null,
    )

    companion object {
        private const val STORE_NAME = "settings"

        private val GROUPS = listOf("service", "engine", "analysis", "edit", "build", "tunnel", "appearance")
        private val CONTROL_ARGS = setOf("action", "config", "maskSecrets", "allowSecrets")

        @Suppress("UNCHECKED_CAST")
        private fun <T : Any> adapt(w: suspend (MutablePreferences, T) -> Unit): suspend (MutablePreferences, Any) -> Unit =
            { p, v -> w(p, v as T) }

        private fun bool(name: String, group: String, read: (AppSettings) -> Boolean,
                         write: (suspend (MutablePreferences, Boolean) -> Unit)?) =
            Field(name, group, Kind.BOOL, read, write?.let { adapt(it) })

        private fun int(name: String, group: String, read: (AppSettings) -> Int,
                        write: suspend (MutablePreferences, Int) -> Unit, valid: IntRange? = null) =
            Field(name, group, Kind.INT, read, adapt(write), valid = valid?.let { it.first.toLong()..it.last.toLong() })

        private fun long(name: String, group: String, read: (AppSettings) -> Long,
                         write: suspend (MutablePreferences, Long) -> Unit) =
            Field(name, group, Kind.LONG, read, adapt(write))

        private fun str(name: String, group: String, read: (AppSettings) -> String,
                        write: suspend (MutablePreferences, String) -> Unit,
                        secret: Boolean = false, choices: List<String>? = null) =
            Field(name, group, Kind.STRING, read, adapt(write), secret = secret, choices = choices)

        // Groups follow app_config's local snapshot (service/engine/appearance) plus one per area.
        // The port edit stores any number, so the listening range is enforced here instead.
        private val FIELDS: List<Field> = listOf(
            int("port", "service", { it.port }, ::portEdit, valid = 1024..65535),
            str("bearerToken", "service", { it.bearerToken }, { p, v -> bearerTokenEdit(v)(p) }, secret = true),
            bool("authEnabled", "service", { it.authEnabled }, { p, v -> authEnabledEdit(v)(p) }),
            // Mirrors whether the service runs; only the service start/stop writes it.
            bool("serverRunning", "service", { it.serverRunning }, null),

            int("maxConcurrentTools", "engine", { it.maxConcurrentTools }, ::updateMaxConcurrentTools),
            int("toolCallRateLimitPerMin", "engine", { it.toolCallRateLimitPerMin }, ::toolCallRateLimitPerMinEdit),
            str("disabledTools", "engine", { it.disabledTools }, { p, v -> DisabledToolsUpdate(v)(p) }),
            int("maxRequestKb", "engine", { it.maxRequestKb }, ::maxRequestKbEdit),
            int("toolResultMaxChars", "engine", { it.toolResultMaxChars }, ::toolResultMaxCharsEdit),
            int("requestTimeoutMs", "engine", { it.requestTimeoutMs }, ::requestTimeoutMsEdit),
            bool("leanTools", "engine", { it.leanTools }, ::updateLeanTools),
            bool("collectToolStats", "engine", { it.collectToolStats }, { p, v -> CollectToolStatsUpdate(v)(p) }),
            bool("toolStatsPersist", "engine", { it.toolStatsPersist }, ::setToolStatsPersist),

            int("defaultLimit", "analysis", { it.defaultLimit }, { p, v -> DefaultLimitUpdate(v)(p) }),
            int("stringLimit", "analysis", { it.stringLimit }, ::stringLimitEdit),
            int("disasmLimit", "analysis", { it.disasmLimit }, { p, v -> DisasmLimitUpdate(v)(p) }),
            int("disasmMaxBytes", "analysis", { it.disasmMaxBytes }, { p, v -> DisasmMaxBytesUpdate(v)(p) }),
            int("hexdumpMaxBytes", "analysis", { it.hexdumpMaxBytes }, ::updateHexdumpMaxBytes),
            int("maxCompareRanges", "analysis", { it.maxCompareRanges }, ::updateMaxCompareRanges),
            int("defaultDisasmBytes", "analysis", { it.defaultDisasmBytes }, { p, v -> DefaultDisasmBytesUpdate(v)(p) }),
            bool("indexCacheEnabled", "analysis", { it.indexCacheEnabled }, ::updateIndexCacheEnabled),
            bool("parseMetadataInList", "analysis", { it.parseMetadataInList }, ::parseMetadataInListEdit),
            bool("disasmPseudoFallback", "analysis", { it.disasmPseudoFallback }, { p, v -> DisasmPseudoFallbackUpdate(v)(p) }),
            str("nativeBackend", "analysis", { it.nativeBackend }, ::nativeBackendEdit, choices = listOf("none", "rizin")),
            bool("emulationEnabled", "analysis", { it.emulationEnabled }, ::updateEmulationEnabled),

            int("maxPatchBytes", "edit", { it.maxPatchBytes }, ::updateMaxPatchBytes),
            bool("editStrictValidation", "edit", { it.editStrictValidation }, ::updateEditStrictValidation),
            bool("editCheckDeep", "edit", { it.editCheckDeep }, ::updateEditCheckDeep),
            bool("autoSnapshotBeforeEdit", "edit", { it.autoSnapshotBeforeEdit }, { p, v -> autoSnapshotBeforeEditEdit(v)(p) }),
            bool("editAutoPersist", "edit", { it.editAutoPersist }, { p, v -> EditAutoPersistUpdate(v)(p) }),
            int("maxSnapshots", "edit", { it.maxSnapshots }, ::maxSnapshotsEdit),
            int("maxAudits", "edit", { it.maxAudits }, ::updateMaxAudits),

            str("outputConflictStrategy", "build", { it.outputConflictStrategy }, ::outputConflictStrategyEdit,
                choices = listOf("rename", "overwrite")),
            bool("writePatchReport", "build", { it.writePatchReport }, { p, v -> WritePatchReportUpdate(v)(p) }),
            bool("buildCopyToWorkDir", "build", { it.buildCopyToWorkDir }, { p, v -> BuildCopyToWorkDirUpdate(v)(p) }),
            int("maxBuildOutputs", "build", { it.maxBuildOutputs }, ::updateMaxBuildOutputs),
            int("defaultBuildVariants", "build", { it.defaultBuildVariants }, { p, v -> DefaultBuildVariantsUpdate(v)(p) }),

            bool("tunnelEnabled", "tunnel", { it.tunnelEnabled }, ::setTunnelEnabled),
            str("tunnelServerHost", "tunnel", { it.tunnelServerHost }, ::setTunnelServerHost),
            int("tunnelServerPort", "tunnel", { it.tunnelServerPort }, ::setTunnelServerPort),
            int("tunnelRequestedRemotePort", "tunnel", { it.tunnelRequestedRemotePort }, ::setTunnelRequestedRemotePort),
            str("tunnelSecret", "tunnel", { it.tunnelSecret }, ::setTunnelSecret, secret = true),
            bool("tunnelUseTls", "tunnel", { it.tunnelUseTls }, ::setTunnelUseTls),
            bool("tunnelAutoReconnect", "tunnel", { it.tunnelAutoReconnect }, ::setTunnelAutoReconnect),
            int("tunnelMaxReconnectAttempts", "tunnel", { it.tunnelMaxReconnectAttempts }, ::setTunnelMaxReconnectAttempts),
            long("tunnelReconnectDelayMs", "tunnel", { it.tunnelReconnectDelayMs }, ::setTunnelReconnectDelayMs),
            long("tunnelHeartbeatTimeoutMs", "tunnel", { it.tunnelHeartbeatTimeoutMs }, ::setTunnelHeartbeatTimeoutMs),

            bool("darkMode", "appearance", { it.darkMode }, { p, v -> DarkModeUpdate(v)(p) }),
            // The accent edit stores any index; only the theme's palette has a colour for it.
            int("accentColorIndex", "appearance", { it.accentColorIndex }, { p, v -> accentColorEdit(v)(p) },
                valid = 0..AccentColor.entries.lastIndex),
        )
        private val BY_NAME: Map<String, Field> = FIELDS.associateBy { it.name }

        /** One store per file; in the app that is one per process. */
        private val stores = HashMap<String, DataStore<Preferences>>()

        private fun storeFor(context: Context): DataStore<Preferences> {
            val file = context.preferencesDataStoreFile(STORE_NAME)
            synchronized(stores) {
                return stores.getOrPut(file.absolutePath) {
                    PreferenceDataStoreFactory.create(
                        // A damaged file must not keep the app from starting: it is replaced by an
                        // empty store, i.e. the defaults.
                        corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
                        scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
                        produceFile = { file },
                    )
                }
            }
        }

        private suspend fun toSettings(prefs: Preferences): AppSettings =
            com.quanebex.bunservice.core.config.settingsFlow(flowOf(prefs)).first()

        private fun toJson(v: Any): JsonElement = when (v) {
            is Boolean -> JsonPrimitive(v)
            is Number -> JsonPrimitive(v)
            else -> JsonPrimitive(v.toString())
        }
    }
}
