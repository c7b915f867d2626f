/*
 * Maps each Preferences snapshot that the source emits into a newly built AppSettings value, so
 * every upstream change reaches collectors as a whole settings object rather than as single keys.
 * Each field looks up its key in SettingsManager.Keys and, when that key has never been written,
 * falls back to a fixed default, so an empty store still yields a complete object. Nothing is
 * written back here; values are stored through small edit builders such as accentColorEdit, and
 * this mapping runs again for each value the source emits while the flow is collected.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Extract AppSettings from DataStore preferences with safe defaults. */
internal fun settingsFlow(source: Flow<Preferences>): Flow<AppSettings> =
    source
        .map { prefs ->
            val k = SettingsManager.Keys
            // The Elvis default applies only when the lookup returns null because the key is
            // absent. A stored value is passed through unchanged even if it is zero, false or
            // empty: a stored port of 0 stays 0 rather than becoming 8080. Nothing here clamps or
            // validates ranges, so any bounds checks must happen where values are written or used.
            // The two tunnel timing defaults are Long literals (3000L, 30000L), which matches
            // Long-typed keys; changing one to a plain Int literal would no longer fit the value
            // type of a Long key.
            AppSettings(
                darkMode = prefs[k.DARK_MODE] ?: false,
                accentColorIndex = prefs[k.ACCENT_COLOR] ?: 0,
                port = prefs[k.PORT] ?: 8080,
                bearerToken = prefs[k.BEARER_TOKEN] ?: "",
                serverRunning = prefs[k.SERVER_RUNNING] ?: false,
                authEnabled = prefs[k.AUTH_ENABLED] ?: false,
                maxConcurrentTools = prefs[k.MAX_CONCURRENT_TOOLS] ?: 1,
                toolCallRateLimitPerMin = prefs[k.TOOL_CALL_RATE_LIMIT_PER_MIN] ?: 0,
                disabledTools = prefs[k.DISABLED_TOOLS] ?: "",
                maxRequestKb = prefs[k.MAX_REQUEST_KB] ?: 1024,
                toolResultMaxChars = prefs[k.TOOL_RESULT_MAX_CHARS] ?: 0,
                requestTimeoutMs = prefs[k.REQUEST_TIMEOUT_MS] ?: 30000,
                defaultLimit = prefs[k.DEFAULT_LIMIT] ?: 80,
                stringLimit = prefs[k.STRING_LIMIT] ?: 120,
                disasmLimit = prefs[k.DISASM_LIMIT] ?: 240,
                disasmMaxBytes = prefs[k.DISASM_MAX_BYTES] ?: 4096,
                maxPatchBytes = prefs[k.MAX_PATCH_BYTES] ?: 4096,
                hexdumpMaxBytes = prefs[k.HEXDUMP_MAX_BYTES] ?: 512,
                maxCompareRanges = prefs[k.MAX_COMPARE_RANGES] ?: 500,
                defaultDisasmBytes = prefs[k.DEFAULT_DISASM_BYTES] ?: 256,
                indexCacheEnabled = prefs[k.INDEX_CACHE_ENABLED] ?: true,
                parseMetadataInList = prefs[k.PARSE_METADATA_IN_LIST] ?: true,
                editStrictValidation = prefs[k.EDIT_STRICT_VALIDATION] ?: true,
                editCheckDeep = prefs[k.EDIT_CHECK_DEEP] ?: true,
                autoSnapshotBeforeEdit = prefs[k.AUTO_SNAPSHOT_BEFORE_EDIT] ?: false,
                editAutoPersist = prefs[k.EDIT_AUTO_PERSIST] ?: false,
                maxSnapshots = prefs[k.MAX_SNAPSHOTS] ?: 20,
                maxAudits = prefs[k.MAX_AUDITS] ?: 100,
                outputConflictStrategy = prefs[k.OUTPUT_CONFLICT_STRATEGY] ?: "rename",
                writePatchReport = prefs[k.WRITE_PATCH_REPORT] ?: true,
                buildCopyToWorkDir = prefs[k.BUILD_COPY_TO_WORK_DIR] ?: false,
                maxBuildOutputs = prefs[k.MAX_BUILD_OUTPUTS] ?: 200,
                defaultBuildVariants = prefs[k.DEFAULT_BUILD_VARIANTS] ?: 8,
                nativeBackend = prefs[k.NATIVE_BACKEND] ?: "none",
                emulationEnabled = prefs[k.EMULATION_ENABLED] ?: false,
                disasmPseudoFallback = prefs[k.DISASM_PSEUDO_FALLBACK] ?: true,
                leanTools = prefs[k.LEAN_TOOLS] ?: false,
                collectToolStats = prefs[k.COLLECT_TOOL_STATS] ?: true,
                toolStatsPersist = prefs[k.TOOL_STATS_PERSIST] ?: true,
                tunnelEnabled = prefs[k.TUNNEL_ENABLED] ?: false,
                tunnelServerHost = prefs[k.TUNNEL_SERVER_HOST] ?: "bore.pub",
                tunnelServerPort = prefs[k.TUNNEL_SERVER_PORT] ?: 7835,
                tunnelRequestedRemotePort = prefs[k.TUNNEL_REMOTE_PORT] ?: 0,
                tunnelSecret = prefs[k.TUNNEL_SECRET] ?: "",
                tunnelUseTls = prefs[k.TUNNEL_USE_TLS] ?: false,
                tunnelAutoReconnect = prefs[k.TUNNEL_AUTO_RECONNECT] ?: true,
                tunnelMaxReconnectAttempts = prefs[k.TUNNEL_MAX_RECONNECT] ?: 10,
                tunnelReconnectDelayMs = prefs[k.TUNNEL_RECONNECT_DELAY] ?: 3000L,
                tunnelHeartbeatTimeoutMs = prefs[k.TUNNEL_HEARTBEAT_TIMEOUT] ?: 30000L
            )
        }
