package com.quanebex.bunservice.core.service

import android.content.Context
import android.content.Intent
import android.util.Log
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.config.SettingsManager
import com.quanebex.bunservice.core.server.ServerManager
import com.quanebex.bunservice.core.tunnel.TunnelConfig
import com.quanebex.bunservice.core.tunnel.TunnelManager
import com.quanebex.bunservice.tools.ToolRegistry
import com.welverex.mcp.service.McpForegroundService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Process-wide owner of the MCP server and the bore tunnel.
 *
 * The screens, the `system_control` tool and [McpForegroundService] all go through this object, so
 * there is one server and one tunnel per process whoever started them.
 */
object McpService {
    private const val TAG = "McpService"

    /** Lives as long as the process: the tunnel loop and the settings follower run here. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var serverManager: ServerManager? = null
    private var settingsJob: Job? = null

    /**
     * Created at the first start and kept afterwards, even across stop(): the view model binds its
     * collectors to the first instance it sees, so a new instance would never reach the screen.
     */
    @Volatile
    var tunnelManager: TunnelManager? = null
        private set

    /** True while the MCP server started here is up, whoever started it. */
    val isRunning: Boolean
        get() = serverManager?.isRunning == true

    /**
     * Starts the MCP server with [settings], or, when it already runs, hands it the new settings.
     * The tunnel follows [AppSettings.tunnelEnabled]. Throws when the server cannot start, with
     * [ServerManager.start]'s message, because the callers report failures from the exception.
     * Safe to call again: the server screen calls it to bring a stopped tunnel back.
     */
    @Synchronized
    fun start(context: Context, settings: AppSettings) {
        val app = context.applicationContext
        val current = serverManager
        if (current != null && current.isRunning) {
            current.updateSettings(settings)
        } else {
            // A fresh manager per start binds the server to the current Application's registry.
            val manager = ServerManager(toolRegistry(app))
            val message = try {
                manager.start(settings)
            } catch (e: Exception) {
                // A bind failure inside the engine leaves the manager holding a dead server; drop it
                // so the next start is not refused as "already running".
                manager.stop()
                throw IllegalStateException(e.message ?: e.javaClass.simpleName, e)
            }
            // ServerManager reports failures as text and only a started server sets isRunning.
            if (!manager.isRunning) throw IllegalStateException(message)
            serverManager = manager
            Log.i(TAG, "MCP server started: $message")
        }

        val tm = tunnelManager ?: TunnelManager(scope).also { tunnelManager = it }
        if (settings.tunnelEnabled) {
            // TunnelManager.start ignores the call while its client still runs.
            tm.start(tunnelConfig(settings))
        } else if (tm.isRunning) {
            tm.stop()
        }

        followSettings(app)
        keepAlive(app)
    }

    /** Stops the tunnel, the server, the settings follower and the keep-alive service. */
    @Synchronized
    fun stop(context: Context) {
        val app = context.applicationContext
        tunnelManager?.stop()
        settingsJob?.cancel()
        settingsJob = null
        serverManager?.stop()
        if (McpForegroundService.running) {
            // stopService ends the service directly; it does not send STOP back here.
            app.stopService(Intent(app, McpForegroundService::class.java))
        }
        Log.i(TAG, "MCP server stopped")
    }

    /** Maps the stored tunnel settings onto the client's config; the local end is the MCP port. */
    private fun tunnelConfig(s: AppSettings) = TunnelConfig(
        enabled = true,
        serverHost = s.tunnelServerHost,
        serverPort = s.tunnelServerPort,
        requestedRemotePort = s.tunnelRequestedRemotePort,
        secret = s.tunnelSecret,
        useTls = s.tunnelUseTls,
        autoReconnect = s.tunnelAutoReconnect,
        reconnectDelayMs = s.tunnelReconnectDelayMs,
        maxReconnectAttempts = s.tunnelMaxReconnectAttempts,
        heartbeatTimeoutMs = s.tunnelHeartbeatTimeoutMs,
        localPort = s.port,
    )

    /**
     * While the server runs, every stored change reaches it (policy, limits, heavy-tool permits).
     * The first emission, the store as it is now, is applied too: skipping it would lose a change
     * written between start() and the collector's first read.
     */
    private fun followSettings(app: Context) {
        if (settingsJob?.isActive == true) return
        val source = (app as? BunApp)?.settingsManager ?: SettingsManager(app)
        settingsJob = scope.launch {
            source.settingsFlow.collect { s -> serverManager?.updateSettings(s) }
        }
    }

    /** The foreground service keeps the process, and so the server, alive in the background. */
    private fun keepAlive(app: Context) {
        if (McpForegroundService.running) return
        try {
            app.startForegroundService(
                Intent(app, McpForegroundService::class.java).setAction(McpForegroundService.ACTION_START)
            )
        } catch (e: Exception) {
            // Android 12+ refuses foreground starts from the background; the server still runs.
            Log.w(TAG, "Keep-alive service not started: ${e.message}")
        }
    }

    private fun toolRegistry(app: Context): ToolRegistry =
        (app as? BunApp)?.toolRegistry ?: ToolRegistry(app)
}
