package com.quanebex.bunservice.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.PublicReachability
import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.config.SettingsManager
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

class AppViewModel(
    private val settingsManager: SettingsManager
) : ViewModel() {

    /**
     * Eagerly with an AppSettings() seed, so settings.value holds defaults until the first stored
     * value arrives; startServer reads settings.value and would use those defaults if called
     * earlier.
     */
    val settings: StateFlow<AppSettings> = settingsManager.settingsFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppSettings())

    private val _serverStatus = MutableStateFlow(ServerStatus())
    val serverStatus: StateFlow<ServerStatus> = _serverStatus.asStateFlow()

    private val _tools = MutableStateFlow<List<ToolInfo>>(emptyList())
    val tools: StateFlow<List<ToolInfo>> = _tools.asStateFlow()

    init {
        // Mirror the ToolRegistry tools into _tools
        viewModelScope.launch {
            BunApp.instance.toolRegistry.toolsState.collect { builtTools ->
                _tools.value = builtTools.map { it.toToolInfo() }
            }
        }
        // Mirror TunnelManager StateFlows into ServerStatus
        viewModelScope.launch {
            // Poll until the TunnelManager is available
            while (true) {
                // Polls every 200 ms until the service exposes a manager, then ends the loop; the
                // three collectors stay bound to the instance seen at that moment.
                val tm = McpService.tunnelManager
                if (tm != null) {
                    launch {
                        // Each collector copies the current status and replaces one field;
                        // viewModelScope runs on the main thread, so these updates do not
                        // interleave.
                        tm.state.collect { state ->
                            _serverStatus.value = _serverStatus.value.copy(tunnelState = state)
                        }
                    }
                    launch {
                        tm.stats.collect { stats ->
                            _serverStatus.value = _serverStatus.value.copy(stats = stats)
                        }
                    }
                    launch {
                        tm.logs.collect { logs ->
                            _serverStatus.value = _serverStatus.value.copy(logs = logs)
                        }
                    }
                    return@launch
                }
                delay(200)
            }
        }
        // React to tunnelEnabled changes: start/stop the tunnel if server is running
        viewModelScope.launch {
            // Other setting changes re-emit the same flag, so distinctUntilChanged lets only real
            // toggles through. While the server is stopped the flag is only stored and takes
            // effect at the next start.
            settings.map { it.tunnelEnabled }.distinctUntilChanged().collect { enabled ->
                if (!_serverStatus.value.running) return@collect
                val tm = McpService.tunnelManager
                // Enabling the tunnel restarts through McpService.start with the current settings
                // rather than starting the manager alone.
                if (enabled && (tm == null || !tm.isRunning())) {
                    val s = settings.value
                    McpService.start(BunApp.instance, s)
                } else if (!enabled && tm != null && tm.isRunning()) {
                    tm.stop()
                    // Set to Idle here instead of waiting for the manager's state flow to report
                    // it.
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
            val localIp = NetworkUtil.getLocalIpAddress()
            _serverStatus.value = _serverStatus.value.copy(
                running = true,
                localUrl = "http://127.0.0.1:${s.port}/mcp",
                lanUrl = if (localIp != "0.0.0.0") "http://$localIp:${s.port}/mcp" else "",
                error = null,
                startedAt = System.currentTimeMillis(),
                toolCount = app.toolRegistry.getTools().size
            )
            // The running flag is stored only after a successful start; on failure it keeps its
            // earlier value.
            viewModelScope.launch { settingsManager.updateServerRunning(true) }
        } catch (e: Exception) {
            _serverStatus.value = _serverStatus.value.copy(
                running = false,
                error = "端口 ${s.port} 启动失败：${e.message}"
            )
        }
    }

    fun stopServer() {
        val app = BunApp.instance
        McpService.stop(app)
        // Resets every field to its default, dropping tunnel state, stats, logs and any error.
        _serverStatus.value = ServerStatus(running = false)
        viewModelScope.launch { settingsManager.updateServerRunning(false) }
    }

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
        val mcpUrl = (tm?.state?.value as? com.quanebex.bunservice.core.tunnel.TunnelState.Connected)?.mcpUrl
        if (mcpUrl.isNullOrEmpty()) {
            _serverStatus.value = _serverStatus.value.copy(reachability = "隧道未连接，无法探测")
            return
        }
        // Clears the previous result before the async probe so the UI shows only the probing
        // state.
        _serverStatus.value = _serverStatus.value.copy(reachability = null, probing = true)
        PublicReachability.probeAsync(mcpUrl) { result ->
            _serverStatus.value = _serverStatus.value.copy(reachability = result, probing = false)
        }
    }

    fun retryTunnel() {
        val tm = McpService.tunnelManager
        // Does nothing when no manager exists or it is already running.
        if (tm != null && !tm.isRunning()) {
            val s = settings.value
            McpService.start(BunApp.instance, s)
        }
    }

    companion object {
        val Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Ignores modelClass and always builds AppViewModel.
                return AppViewModel(BunApp.instance.settingsManager) as T
            }
        }
    }
}
