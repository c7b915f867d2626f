/*
 * Holds one immutable snapshot of the server, its tunnel, probe activity and tool count; the
 * defaults describe a stopped server with an idle tunnel.
 */
package com.quanebex.bunservice.ui

import com.quanebex.bunservice.core.tunnel.TunnelState
import com.quanebex.bunservice.core.tunnel.TunnelStats

/**
 * Every property is a val, so a changed status is a new instance, typically built with copy.
 */
data class ServerStatus(
    val running: Boolean = false,
    val url: String = "",
    val lanUrl: String = "",
    val error: String? = null,
    val tunnelState: TunnelState = TunnelState.Idle,
    val tunnelUrl: String = "",
    val tunnelStats: TunnelStats = TunnelStats(),
    val tunnelLogs: List<String> = emptyList(),
    val probeResult: String? = null,
    val probeInProgress: Boolean = false,
    val startedAt: Long = 0L,
    // MCP Tools
    val toolCount: Int = 0
)
