/*
 * Keeps at most one McpServer at a time. start checks the port, then builds and starts a server,
 * returning its local URL or an error message. stop shuts the server down and clears the
 * reference. Settings changes reach the running server and resize the tool registry's heavy-task
 * permits.
 */
package com.quanebex.bunservice.core.server

import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.tools.ToolRegistry

class ServerManager(private val toolRegistry: ToolRegistry) {
    private var mcpServer: McpServer? = null
    val isRunning: Boolean get() = mcpServer != null

    fun start(settings: com.quanebex.bunservice.core.config.AppSettings): String {
        if (mcpServer != null) return "Server already running"
        if (!NetworkUtil.isPortAvailable(settings.port)) {
            return "Port ${settings.port} is already in use"
        }
        val server = McpServer(settings.port, settings.bearerToken, settings.authEnabled, settings.maxRequestKb, toolRegistry)
        server.currentSettings = settings
        toolRegistry.reconfigureHeavyPermits(settings.maxConcurrentTools)
        mcpServer = server
        server.start()
        return "http://127.0.0.1:${settings.port}/mcp"
    }

    fun updateSettings(settings: com.quanebex.bunservice.core.config.AppSettings) {
        // With no server running, only the permit count is updated.
        mcpServer?.currentSettings = settings
        toolRegistry.reconfigureHeavyPermits(settings.maxConcurrentTools)
    }

    fun stop() {
        mcpServer?.stop()
        mcpServer = null
    }
}
