/*
 * Models a tunnel's lifecycle as a sealed set of states, so a `when` over TunnelState can cover
 * every case without an else branch.
 */
package com.quanebex.bunservice.core.tunnel

sealed class TunnelState {
    data object Idle : TunnelState()
    data class Connecting(val attempt: Int = 1) : TunnelState()

    /**
     * connectedAt defaults to wall-clock milliseconds at construction, and copy() keeps that
     * original value.
     */
    data class Connected(
        val publicUrl: String,
        val mcpUrl: String,
        val assignedPort: Int,
        val connectedAt: Long = System.currentTimeMillis()
    ) : TunnelState()

    data class Reconnecting(
        val attempt: Int,
        val reason: String,
        val nextRetryInMs: Long
    ) : TunnelState()

    data class Error(val message: String) : TunnelState()
    data object Disconnected : TunnelState()
}
