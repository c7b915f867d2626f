/*
 * Holds tunnel counters as an immutable snapshot, and every field defaults to zero.
 */
package com.quanebex.bunservice.core.tunnel

data class TunnelStats(
    val bytesForwarded: Long = 0,
    val activeConnections: Int = 0,
    val totalConnections: Long = 0,
    val reconnectCount: Int = 0,
    val uptimeMs: Long = 0
)
