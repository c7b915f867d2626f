/*
 * Holds the state behind the service screen: persisted settings, a ServerStatus built from local
 * start and stop actions plus the tunnel manager's flows, and the tool list mirrored from the tool
 * registry. init starts three coroutines in viewModelScope. The first maps registry tools to
 * ToolInfo. The second polls every 200 ms until McpService.tunnelManager exists and then mirrors
 * its state, stats and logs. The third starts or stops the tunnel when tunnelEnabled changes while
 * the server is running. The public methods start and stop McpService, forward setting edits to
 * SettingsManager, and run a reachability probe against the tunnel's public URL. Below the class,
 * toolCategoryMap and the McpTool extensions turn tool definitions into ToolInfo rows, with
 * parameter lists parsed from each input schema.
 */
package com.quanebex.bunservice.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.PublicReachability
import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.config.SettingsManager
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.NetworkUtil
import com.quanebex.bunservice.core.service.McpService
import com.quanebex.bunservice.core.tunnel.TunnelState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

class AppViewModel(
    private val settingsManager: SettingsManager
) : ViewModel() {

    /**
     * Eagerly sharing keeps settings.value current from construction on; until SettingsManager
     * emits, readers such as startServer see a default AppSettings().
     */
    val settings: StateFlow<AppSettings> = settingsManager.settingsFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppSettings())

    /**
     * Several coroutines and methods write here, and each write copies the current value, so
     * fields set by other writers are kept.
     */
    private val _serverStatus = MutableStateFlow(ServerStatus())
    val serverStatus: StateFlow<ServerStatus> = _serverStatus.asStateFlow()

    private val _tools = MutableStateFlow<List<ToolInfo>>(emptyList())
    val tools: StateFlow<List<ToolInfo>> = _tools.asStateFlow()

    init {
        // Mirror the ToolRegistry tools into _tools
        viewModelScope.launch {
            // Collects for the lifetime of viewModelScope; each emission replaces the whole list.
            BunApp.instance.toolRegistry.toolsState.collect { builtTools ->
                _tools.value = builtTools.map { it.toToolInfo() }
            }
        }
        // Mirror TunnelManager StateFlows into ServerStatus
        viewModelScope.launch {
            // Poll until the TunnelManager is available
            while (true) {
                val tm = McpService.tunnelManager
                if (tm != null) {
                    // These three collectors are children of the polling coroutine, so they keep
                    // running after the polling loop returns.
                    launch {
                        tm.state.collect { state ->
                            _serverStatus.value = _serverStatus.value.copy(tunnelState = state)
                        }
                    }
                    launch {
                        tm.stats.collect { stats ->
                            _serverStatus.value = _serverStatus.value.copy(tunnelStats = stats)
                        }
                    }
                    launch {
                        tm.logs.collect { logs ->
                            _serverStatus.value = _serverStatus.value.copy(tunnelLogs = logs)
                        }
                    }
                    // Ends the polling loop once the collectors are attached; the manager is
                    // looked up only this once.
                    return@launch
                }
                // Waits 200 ms between checks while McpService has not yet created a tunnel
                // manager.
                delay(200)
            }
        }
        // React to tunnelEnabled changes: start/stop the tunnel if server is running
        viewModelScope.launch {
            // distinctUntilChanged reacts only to real changes of the flag; the first value also
            // arrives here but is ignored while the server is not running.
            settings.map { it.tunnelEnabled }.distinctUntilChanged().collect { enabled ->
                if (!_serverStatus.value.running) return@collect
                val tm = McpService.tunnelManager
                // Turning the tunnel on calls McpService.start with the current settings when
                // there is no manager or the manager has stopped.
                if (enabled && (tm == null || !tm.isRunning)) {
                    McpService.start(BunApp.instance, settings.value)
                } else if (!enabled && tm != null && tm.isRunning) {
                    tm.stop()
                    // The state is set to Idle here directly instead of waiting for the manager's
                    // state flow to report it.
                    _serverStatus.value = _serverStatus.value.copy(tunnelState = TunnelState.Idle)
                }
            }
        }
    }

    fun toggleServer() {
        if (_serverStatus.value.running) stopServer() else startServer()
    }

    fun startServer() {
        val s = settings.value
        val app = BunApp.instance
        try {
            McpService.start(app, s)
            val localIp = NetworkUtil.localIpAddress
            _serverStatus.value = _serverStatus.value.copy(
                running = true,
                url = "http://127.0.0.1:${s.port}/mcp",
                lanUrl = if (localIp != "0.0.0.0") "http://$localIp:${s.port}/mcp" else "",
                error = null,
                startedAt = System.currentTimeMillis(),
                toolCount = app.toolRegistry.tools.size
            )
            // The running flag is saved only after McpService.start returns without throwing.
            viewModelScope.launch { settingsManager.updateServerRunning(true) }
        } catch (e: Exception) {
            // On failure only running and error change, and the port and exception message go into
            // the error text.
            _serverStatus.value = _serverStatus.value.copy(
                running = false,
                error = "端口 ${s.port} 启动失败：${e.message}"
            )
        }
    }

    fun stopServer() {
        val app = BunApp.instance
        McpService.stop(app)
        // Replaces the whole status with a fresh one, which clears the URLs, error, tunnel fields
        // and any probe result.
        _serverStatus.value = ServerStatus(running = false)
        viewModelScope.launch { settingsManager.updateServerRunning(false) }
    }

    /**
     * Each setter launches the save and returns at once; the settings flow shows the new value
     * only after SettingsManager emits it.
     */
    fun updateDarkMode(value: Boolean) { viewModelScope.launch { settingsManager.updateDarkMode(value) } }
    fun updateAccentColor(value: Int) { viewModelScope.launch { settingsManager.updateAccentColor(value) } }
    fun updatePort(value: Int) { viewModelScope.launch { settingsManager.updatePort(value) } }
    fun updateBearerToken(value: String) { viewModelScope.launch { settingsManager.updateBearerToken(value) } }

    fun updateTunnelEnabled(value: Boolean) { viewModelScope.launch { settingsManager.updateTunnelEnabled(value) } }
    fun updateTunnelServerHost(value: String) { viewModelScope.launch { settingsManager.updateTunnelServerHost(value) } }
    fun updateTunnelServerPort(value: Int) { viewModelScope.launch { settingsManager.updateTunnelServerPort(value) } }
    fun updateTunnelRequestedRemotePort(value: Int) { viewModelScope.launch { settingsManager.updateTunnelRequestedRemotePort(value) } }
    fun updateTunnelSecret(value: String) { viewModelScope.launch { settingsManager.updateTunnelSecret(value) } }
    fun updateTunnelUseTls(value: Boolean) { viewModelScope.launch { settingsManager.updateTunnelUseTls(value) } }
    fun updateTunnelAutoReconnect(value: Boolean) { viewModelScope.launch { settingsManager.updateTunnelAutoReconnect(value) } }
    fun updateTunnelMaxReconnectAttempts(value: Int) { viewModelScope.launch { settingsManager.updateTunnelMaxReconnectAttempts(value) } }

    fun probeTunnel() {
        val tm = McpService.tunnelManager
        // The probe runs only when the tunnel state is Connected; any other state, or no manager,
        // leaves mcpUrl null.
        val mcpUrl = (tm?.state?.value as? com.quanebex.bunservice.core.tunnel.TunnelState.Connected)?.mcpUrl
        if (mcpUrl.isNullOrEmpty()) {
            _serverStatus.value = _serverStatus.value.copy(probeResult = "隧道未连接，无法探测")
            return
        }
        // Clears the previous result and marks the probe as running; the callback later stores the
        // result and clears the in-progress flag.
        _serverStatus.value = _serverStatus.value.copy(probeResult = null, probeInProgress = true)
        PublicReachability.probeAsync(mcpUrl) { result ->
            _serverStatus.value = _serverStatus.value.copy(probeResult = result, probeInProgress = false)
        }
    }

    fun retryTunnel() {
        val tm = McpService.tunnelManager
        // Acts only when a manager exists and is stopped; with no manager yet, nothing happens.
        if (tm != null && !tm.isRunning) {
            McpService.start(BunApp.instance, settings.value)
        }
    }

    companion object {
        val Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return AppViewModel(BunApp.instance.settingsManager) as T
            }
        }
    }
}

/**
 * 工具名 → 分类映射
 */
val toolCategoryMap: Map<String, ToolCategory> = mapOf(
    // 工作区
    "so_open" to ToolCategory.WORKSPACE,
    "so_close" to ToolCategory.WORKSPACE,
    "apk_analyze" to ToolCategory.WORKSPACE,
    "file_info" to ToolCategory.WORKSPACE,
    // APK
    "mt_apk_open" to ToolCategory.WORKSPACE,
    "mt_apk_close" to ToolCategory.WORKSPACE,
    "mt_apk_list_available_apks" to ToolCategory.WORKSPACE,
    "mt_apk_list" to ToolCategory.WORKSPACE,
    // ELF 分析
    "analyze_elf" to ToolCategory.ANALYZE,
    "read_stats" to ToolCategory.ANALYZE,
    "analysis_report" to ToolCategory.ANALYZE,
    "analyze_functions" to ToolCategory.ANALYZE,
    "analyze_cfg" to ToolCategory.ANALYZE,
    "analyze_crypto" to ToolCategory.ANALYZE,
    "analyze_xrefs" to ToolCategory.ANALYZE,
    "analyze_esil" to ToolCategory.ANALYZE,
    "rizin_api" to ToolCategory.ANALYZE,
    "lief_api" to ToolCategory.ANALYZE,
    "xanso_api" to ToolCategory.ANALYZE,
    "mt_apk_xref_dex" to ToolCategory.ANALYZE,
    // 搜索
    "search_bytes" to ToolCategory.SEARCH,
    "search_strings" to ToolCategory.SEARCH,
    "mt_apk_search" to ToolCategory.SEARCH,
    // 读取
    "read_disasm" to ToolCategory.READ,
    "read_hexdump" to ToolCategory.READ,
    "read_lines" to ToolCategory.READ,
    "mt_apk_read_text" to ToolCategory.READ,
    "mt_apk_read_zip_bytes" to ToolCategory.READ,
    "mt_apk_read_resource" to ToolCategory.READ,
    "mt_apk_outline_class" to ToolCategory.READ,
    // 编辑
    "edit_hex" to ToolCategory.EDIT,
    "edit_asm" to ToolCategory.EDIT,
    "edit_symbol" to ToolCategory.EDIT,
    "edit_fix_sections" to ToolCategory.EDIT,
    "replace_lines" to ToolCategory.EDIT,
    "replace_text" to ToolCategory.EDIT,
    "revert_to_backup" to ToolCategory.EDIT,
    "batch_write" to ToolCategory.EDIT,
    // 会话
    "session_open" to ToolCategory.SESSION,
    "session_history" to ToolCategory.SESSION,
    "session_audit" to ToolCategory.SESSION,
    // 构建
    "build_so" to ToolCategory.BUILD,
    // 模拟
    "emulate_call" to ToolCategory.EMULATE,
    "emulate_dump" to ToolCategory.EMULATE,
    "unidbg_session" to ToolCategory.EMULATE,
    "unidbg_memory" to ToolCategory.EMULATE,
    "unidbg_debug" to ToolCategory.EMULATE,
    "unidbg_batch" to ToolCategory.EMULATE,
    "unidbg_api" to ToolCategory.EMULATE,
    // 差异
    "diff_so" to ToolCategory.DIFF,
    // 网络与元信息
    "echo" to ToolCategory.NETWORK,
    "device_info" to ToolCategory.NETWORK,
    "http_fetch" to ToolCategory.NETWORK,
    "system_control" to ToolCategory.NETWORK,
    "app_config" to ToolCategory.NETWORK,
    "meta_info" to ToolCategory.NETWORK,
    // 文件
    "delete" to ToolCategory.FILE,
    // 系统
    "cd" to ToolCategory.SYSTEM,
    "ls" to ToolCategory.SYSTEM,
    "tree" to ToolCategory.SYSTEM,
    "readme" to ToolCategory.SYSTEM,
    // APK 逆向
    "jadx_decompile" to ToolCategory.DECOMPILE,
    "baksmali_decode" to ToolCategory.DECOMPILE,
    "dex_dump" to ToolCategory.DECOMPILE,
    "smali_assemble" to ToolCategory.BUILD,
    "apk_sign" to ToolCategory.BUILD,
    "apk_rebuild" to ToolCategory.BUILD,
    "apk_decode" to ToolCategory.READ,
    "dex_search" to ToolCategory.SEARCH,
    "string_scan" to ToolCategory.SEARCH,
    "apk_sign_info" to ToolCategory.INSPECT,
    "apk_diff" to ToolCategory.DIFF,
    "apk_extract" to ToolCategory.WORKSPACE,
)

/**
 * 从 McpTool.inputSchema JSON 解析参数 schema
 */
fun McpTool.parseParams(): List<ToolParam> {
    // A missing or non-object properties entry yields an empty map, so the tool shows no
    // parameters.
    val props = inputSchema["properties"] as? JsonObject ?: JsonObject(emptyMap())
    val reqArr = inputSchema["required"]?.jsonArray
    // Names listed under required become a set for lookup; a schema without required marks every
    // parameter optional.
    val requiredSet = reqArr?.map { it.jsonPrimitive.content }?.toSet() ?: emptySet()

    return props.entries.mapNotNull { (name, defn) ->
        // 非对象定义的属性被跳过
        val obj = defn as? JsonObject ?: return@mapNotNull null
        // Missing type defaults to "string" and missing description to ""; for example, properties
        // {"action":{"type":"string"}} with required ["action"] gives ToolParam(action, string,
        // true, "").
        ToolParam(
            name = name,
            type = obj["type"]?.jsonPrimitive?.content ?: "string",
            required = name in requiredSet,
            description = obj["description"]?.jsonPrimitive?.content ?: "",
        )
    }
}

/**
 * 将 McpTool 转换为 UI 的 ToolInfo
 */
fun McpTool.toToolInfo(): ToolInfo = ToolInfo(
    name = name,
    description = description,
    params = parseParams(),
    category = toolCategoryMap[name] ?: ToolCategory.OTHER,
)
