/*
 * Exposes a fixed set of named analysis, editing, file and emulation engines as MCP tools, and
 * runs calls to them under a server-side policy. The constructor fills one name-to-engine map and
 * publishes its tool descriptors through a state flow that register and unregister refresh. A call
 * goes through these steps in order: look up the engine, check the disabled list, check the
 * per-minute rate limit, push settings into the patch-session manager, and take a permit if the
 * engine is heavy. It then runs the engine, logs the call, records stats and truncates long text.
 * Each rejected call ends as a logged error result rather than an exception.
 */
package com.quanebex.bunservice.tools

import android.content.Context
import com.quanebex.bunservice.apkmcp.ApkMcpModule
import com.quanebex.bunservice.core.ToolStats
import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.config.SettingsManager
import com.quanebex.bunservice.core.log.ToolCallLog
import com.quanebex.bunservice.core.log.ToolCallLogger
import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.dexmodule.DexModule
import com.quanebex.bunservice.engine.AnalysisReportEngine
import com.quanebex.bunservice.engine.AnalyzeCfgEngine
import com.quanebex.bunservice.engine.AnalyzeCryptoEngine
import com.quanebex.bunservice.engine.AnalyzeElfEngine
import com.quanebex.bunservice.engine.AnalyzeEsilEngine
import com.quanebex.bunservice.engine.AnalyzeFunctionsEngine
import com.quanebex.bunservice.engine.AnalyzeXrefsEngine
import com.quanebex.bunservice.engine.ApkAnalyzeEngine
import com.quanebex.bunservice.engine.AppConfigEngine
import com.quanebex.bunservice.engine.BatchWriteEngine
import com.quanebex.bunservice.engine.BuildSoEngine
import com.quanebex.bunservice.engine.CdEngine
import com.quanebex.bunservice.engine.DeleteEngine
import com.quanebex.bunservice.engine.DeviceInfoEngine
import com.quanebex.bunservice.engine.DiffSoEngine
import com.quanebex.bunservice.engine.EchoEngine
import com.quanebex.bunservice.engine.EditAsmEngine
import com.quanebex.bunservice.engine.EditFixSectionsEngine
import com.quanebex.bunservice.engine.EditHexEngine
import com.quanebex.bunservice.engine.EditSymbolEngine
import com.quanebex.bunservice.engine.EmulateCallEngine
import com.quanebex.bunservice.engine.EmulateDumpEngine
import com.quanebex.bunservice.engine.FileInfoEngine
import com.quanebex.bunservice.engine.HttpFetchEngine
import com.quanebex.bunservice.engine.LiefApiEngine
import com.quanebex.bunservice.engine.ListDirEngine
import com.quanebex.bunservice.engine.MetaInfoEngine
import com.quanebex.bunservice.engine.ReadDisasmEngine
import com.quanebex.bunservice.engine.ReadHexdumpEngine
import com.quanebex.bunservice.engine.ReadLinesEngine
import com.quanebex.bunservice.engine.ReadStatsEngine
import com.quanebex.bunservice.engine.ReadmeEngine
import com.quanebex.bunservice.engine.ReplaceLinesEngine
import com.quanebex.bunservice.engine.ReplaceTextEngine
import com.quanebex.bunservice.engine.RevertBackupEngine
import com.quanebex.bunservice.engine.RizinApiEngine
import com.quanebex.bunservice.engine.SearchBytesEngine
import com.quanebex.bunservice.engine.SearchStringsEngine
import com.quanebex.bunservice.engine.SessionAuditEngine
import com.quanebex.bunservice.engine.SessionHistoryEngine
import com.quanebex.bunservice.engine.SessionOpenEngine
import com.quanebex.bunservice.engine.SoCloseEngine
import com.quanebex.bunservice.engine.SoOpenEngine
import com.quanebex.bunservice.engine.SystemControlEngine
import com.quanebex.bunservice.engine.ToolEngine
import com.quanebex.bunservice.engine.TreeEngine
import com.quanebex.bunservice.engine.UnidbgApiEngine
import com.quanebex.bunservice.engine.UnidbgBatchEngine
import com.quanebex.bunservice.engine.UnidbgDebugEngine
import com.quanebex.bunservice.engine.UnidbgMemoryEngine
import com.quanebex.bunservice.engine.UnidbgSessionEngine
import com.quanebex.bunservice.engine.XAnSoApiEngine
import com.quanebex.bunservice.engine.edit.EditSessionManager
import com.quanebex.bunservice.unidbg.UnidbgDispatch
import java.util.concurrent.Semaphore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonObject

class ToolRegistry(context: Context) {

    /**
     * The application context is held, so the registry and the engines given this context are not
     * tied to the lifetime of the context passed in.
     */
    private val appContext: Context = context.applicationContext

    // Limits how many heavy tools run at once; resized by [reconfigureHeavyPermits].
    private var heavyGate: Semaphore = Semaphore(1)
    /**
     * Kept only so that a request for the current count is a no-op; the semaphore itself is the
     * real limit.
     */
    @Volatile private var heavyPermits: Int = 1

    fun reconfigureHeavyPermits(permits: Int) {
        // The count is clamped, so 0 becomes 1 and 20 becomes 16.
        val n = permits.coerceIn(1, 16)
        if (n == heavyPermits) return
        heavyPermits = n
        // Swapping in a new semaphore leaves permits already taken on the old one in place; those
        // calls release into the old gate, because executeTool keeps its own reference.
        heavyGate = Semaphore(n)
    }

    /**
     * Sliding-window counter shared by every registry instance; it keeps one queue of accepted
     * call times per tool name, guarded by a single lock.
     */
    private object RateLimiter {
        private val lock = Any()
        private const val WINDOW_MS = 60_000L
        private val byTool = HashMap<String, ArrayDeque<Long>>()

        fun tryAcquire(toolName: String, maxPerMin: Int): Boolean {
            synchronized(lock) {
                // A limit of zero or less means unlimited, and no timestamps are stored for it.
                if (maxPerMin <= 0) return true
                val now = System.currentTimeMillis()
                val q = byTool.getOrPut(toolName) { ArrayDeque() }
                // Drops entries older than the window. The comparison is strict, so a call exactly
                // 60000 ms old still counts.
                while (q.isNotEmpty() && now - q.first() > WINDOW_MS) q.removeFirst()
                // Rejected calls are not recorded. For example, with a limit of 3 and calls at 0
                // s, 10 s and 20 s, a call at 30 s is refused; a call at 61 s evicts the 0 s entry
                // and is accepted.
                if (q.size >= maxPerMin) return false
                q.addLast(now)
                return true
            }
        }

        /**
         * Clears the history of one tool, or of every tool when no name is given.
         */
        fun reset(toolName: String? = null) = synchronized(lock) {
            if (toolName == null) byTool.clear() else byTool.remove(toolName)
        }
    }

    /**
     * The keys are the public tool names; a descriptor's own name is not checked against its key.
     */
    private val engineMap = HashMap<String, ToolEngine>()
    private val _toolsState = MutableStateFlow<List<McpTool>>(emptyList())
    /**
     * Changes only through refreshToolsState, unlike tools, which is rebuilt on every read.
     */
    val toolsState: StateFlow<List<McpTool>> = _toolsState.asStateFlow()

    init {
        // One dispatch instance is shared by all the unidbg, emulation, system-control and
        // meta-info engines.
        val dispatch = UnidbgDispatch(appContext)
        // The map sum lets APK-MCP engines replace any same-named engine in the literal, and the
        // DEX engines added next replace both.
        engineMap.putAll(mapOf(
            "echo"             to EchoEngine(),
            "device_info"      to DeviceInfoEngine(context),
            "http_fetch"       to HttpFetchEngine(),
            "so_open"          to SoOpenEngine(),
            "so_close"         to SoCloseEngine(),
            "apk_analyze"      to ApkAnalyzeEngine(),
            "analyze_elf"      to AnalyzeElfEngine(),
            "read_stats"       to ReadStatsEngine(),
            "analysis_report"  to AnalysisReportEngine(),
            "analyze_functions" to AnalyzeFunctionsEngine(),
            "analyze_cfg"      to AnalyzeCfgEngine(),
            "analyze_crypto"   to AnalyzeCryptoEngine(),
            "analyze_xrefs"    to AnalyzeXrefsEngine(),
            "analyze_esil"     to AnalyzeEsilEngine(),
            "search_bytes"     to SearchBytesEngine(),
            "search_strings"   to SearchStringsEngine(),
            "read_disasm"      to ReadDisasmEngine(),
            "read_hexdump"     to ReadHexdumpEngine(),
            "edit_hex"         to EditHexEngine(),
            "edit_asm"         to EditAsmEngine(),
            "edit_symbol"      to EditSymbolEngine(),
            "edit_fix_sections" to EditFixSectionsEngine(),
            "session_open"     to SessionOpenEngine(),
            "session_history"  to SessionHistoryEngine(),
            "session_audit"    to SessionAuditEngine(),
            "build_so"         to BuildSoEngine(),
            "diff_so"          to DiffSoEngine(),
            "read_lines"       to ReadLinesEngine(),
            "replace_lines"    to ReplaceLinesEngine(),
            "replace_text"     to ReplaceTextEngine(),
            "revert_to_backup" to RevertBackupEngine(),
            "file_info"        to FileInfoEngine(),
            "readme"           to ReadmeEngine(),
            "cd"               to CdEngine(),
            "ls"               to ListDirEngine(),
            "tree"             to TreeEngine(),
            "delete"           to DeleteEngine(),
            "batch_write"      to BatchWriteEngine(),
            "rizin_api"        to RizinApiEngine(),
            "lief_api"         to LiefApiEngine(),
            "unidbg_api"       to UnidbgApiEngine(dispatch),
            "xanso_api"        to XAnSoApiEngine(),
            "system_control"   to SystemControlEngine(dispatch),
            "app_config"       to AppConfigEngine(SettingsManager(appContext)),
            "meta_info"        to MetaInfoEngine(this, dispatch),
            "emulate_call"     to EmulateCallEngine(dispatch),
            "emulate_dump"     to EmulateDumpEngine(dispatch),
            "unidbg_session"   to UnidbgSessionEngine(dispatch),
            "unidbg_memory"    to UnidbgMemoryEngine(dispatch),
            "unidbg_debug"     to UnidbgDebugEngine(dispatch),
            "unidbg_batch"     to UnidbgBatchEngine(dispatch)
        // APK-MCP engines.
        ) + ApkMcpModule.allEngines())
        // DEX module engines.
        engineMap.putAll(DexModule.allEngines())
        // Publishes the initial list after both module sets are in the map.
        refreshToolsState()
    }

    private fun refreshToolsState() {
        // The order follows HashMap iteration, not the order of registration.
        _toolsState.value = engineMap.values.map { it.tool }
    }

    /** Adds or replaces an engine. @return the previous engine under [name], or null. */
    fun registerEngine(name: String, engine: ToolEngine): ToolEngine? = engineMap.put(name, engine).also { refreshToolsState() }

    /** Removes an engine. @return the removed engine, or null if absent. */
    fun unregisterEngine(name: String): ToolEngine? = engineMap.remove(name)?.also { refreshToolsState() }

    /**
     * Built fresh from the map on each access, so it can differ from toolsState only if the map is
     * changed outside register and unregister.
     */
    val tools: List<McpTool>
        get() = engineMap.values.map { it.tool }

    /**
     * These names are the engines that must take a heavy-gate permit before they run.
     */
    val heavyNames: Set<String>
        get() = engineMap.filterValues { it.heavy }.keys

    fun getTool(name: String): McpTool? =
        engineMap[name]?.tool

    /**
     * A comma-separated, case-sensitive exact match with trimmed entries: the value "echo, ls"
     * disables "ls" but not "LS" or "l".
     */
    fun isToolDisabled(settings: AppSettings, name: String): Boolean {
        val disabled = settings.disabledTools
        if (disabled.isBlank()) return false
        return disabled.split(',').any { it.trim() == name }
    }

    suspend fun executeTool(
        name: String,
        arguments: JsonObject?,
        settings: AppSettings? = null
    ): McpToolResult {
        // An unknown name is logged with a zero duration and is not counted in ToolStats.
        val engine = engineMap[name]
        if (engine == null) {
            ToolCallLogger.log(appContext, ToolCallLog(
                timestamp = System.currentTimeMillis(), toolName = name, success = false,
                durationMs = 0,
                argsSummary = arguments?.toString()?.take(200) ?: "",
                resultSummary = "Unknown tool",
                fullArgs = arguments?.toString() ?: ""
            ))
            return McpToolResult(
                content = listOf(McpContent("text", "Unknown tool: $name")),
                isError = true
            )
        }
        // Server-side tool policy: deny disabled tools, apply a
        // per-tool per-minute rate limit, and truncate oversized text results.
        // All checks are skipped when settings is null (unrestricted).
        if (settings != null && isToolDisabled(settings, name)) {
            return policyError("TOOL_DISABLED", "Tool $name is disabled by server policy (settings.disabledTools).")
        }
        // With null settings the limit is 0, so the rate check is skipped.
        val ratePerMin = settings?.toolCallRateLimitPerMin ?: 0
        if (ratePerMin > 0 && !RateLimiter.tryAcquire(name, ratePerMin)) {
            return policyError("RATE_LIMITED", "Tool $name hit the per-minute rate limit ($ratePerMin/min). Retry shortly.")
        }
        // Patch sessions follow the caller's settings (maxSnapshots, maxPatchBytes, strict validation ...).
        if (settings != null) EditSessionManager.settings = settings
        val isHeavy = engine.heavy
        // Captured once so the finally block releases the same semaphore that was acquired, even
        // if reconfigureHeavyPermits swaps the gate in the meantime.
        val gate = heavyGate
        // tryAcquire does not block: a heavy call that finds no free permit gets SERVER_BUSY at
        // once instead of waiting.
        if (isHeavy && !gate.tryAcquire()) {
            ToolCallLogger.log(appContext, ToolCallLog(
                timestamp = System.currentTimeMillis(), toolName = name, success = false,
                durationMs = 0,
                argsSummary = arguments?.toString()?.take(200) ?: "",
                resultSummary = "SERVER_BUSY",
                fullArgs = arguments?.toString() ?: ""
            ))
            return McpToolResult(
                content = listOf(McpContent("text",
                    "SERVER_BUSY: Another analysis task is running. Retry the same call shortly.")),
                isError = true
            )
        }
        val start = System.currentTimeMillis()
        val result: McpToolResult
        try {
            // Only the app-config engine receives the caller's settings directly; every other
            // engine gets just the arguments.
            result = if (engine is AppConfigEngine && settings != null)
                engine.executeWithSettings(arguments, settings)
            else
                engine.execute(arguments)
        } catch (e: Exception) {
            // The duration here covers the time up to the failure. Like the other early exits,
            // this path is not recorded in ToolStats.
            ToolCallLogger.log(appContext, ToolCallLog(
                timestamp = System.currentTimeMillis(), toolName = name,
                success = false, durationMs = System.currentTimeMillis() - start,
                argsSummary = arguments?.toString()?.take(200) ?: "",
                resultSummary = "Exception: ${e.message}".take(200),
                fullArgs = arguments?.toString() ?: ""
            ))
            return McpToolResult(
                content = listOf(McpContent("text", "Error: ${e.message}")),
                isError = true
            )
        } finally {
            // Runs on success and on exception alike; light engines never took a permit, so they
            // release none.
            if (isHeavy) gate.release()
        }
        val durationMs = System.currentTimeMillis() - start
        // The log summary uses only the first content block and is empty if the result has no
        // content.
        val resultText = result.content.firstOrNull()?.text
        ToolCallLogger.log(appContext, ToolCallLog(
            timestamp = System.currentTimeMillis(), toolName = name,
            success = !result.isError, durationMs = durationMs,
            argsSummary = arguments?.toString()?.take(200) ?: "",
            resultSummary = resultText?.take(200) ?: "",
            fullArgs = arguments?.toString() ?: ""
        ))
        // Stats see only calls that reached the engine and returned, with success taken from the
        // engine's own isError flag.
        ToolStats.record(name, !result.isError, durationMs)
        // Truncate oversized text results. Only affects text content blocks of successful calls.
        val limit = settings?.toolResultMaxChars ?: 0
        // Results that are errors, and calls with null settings or a limit of 0, pass through
        // untouched.
        if (limit > 0 && !result.isError) {
            val truncated = result.content.map { c ->
                val t = c.text
                // Only text blocks longer than the limit are cut, so other types and short texts
                // keep their identity. For example, a limit of 1000 and a 1500-char text keeps
                // 1000 chars plus "[truncated: 1500 chars, showing first 1000]".
                if (c.type == "text" && t != null && t.length > limit) {
                    c.copy(text = t.take(limit) +
                        "\n\n[truncated: ${t.length} chars, showing first $limit]")
                } else c
            }
            return result.copy(content = truncated)
        }
        return result
    }

    /**
     * Shared exit for the disabled and rate-limited cases; unlike the other paths it logs no
     * arguments.
     */
    private suspend fun policyError(type: String, message: String): McpToolResult {
        // The log entry puts the policy code (TOOL_DISABLED or RATE_LIMITED) in its tool-name
        // field, and the tool name appears only inside the message.
        ToolCallLogger.log(appContext, ToolCallLog(
            timestamp = System.currentTimeMillis(), toolName = type, success = false,
            durationMs = 0, argsSummary = "", resultSummary = message, fullArgs = ""
        ))
        return McpToolResult(content = listOf(McpContent("text", message)), isError = true)
    }
}
