/*
 * Holds the settings for one tunnel session: bore server address, optional secret and TLS,
 * reconnect policy, timeouts and local port; TunnelManager hands it unchanged to a new BoreClient.
 */
package com.quanebex.bunservice.core.tunnel

data class TunnelConfig(
    val enabled: Boolean = false,
    // bore 服务器地址
    val serverHost: String = "bore.pub",
    val serverPort: Int = 7835,
    // 远端端口
    val requestedRemotePort: Int = 0,
    // 认证密钥
    val secret: String = "",
    // 是否启用 TLS
    val useTls: Boolean = false,
    // 自动重连
    val autoReconnect: Boolean = true,
    val reconnectDelayMs: Long = 3000,
    val maxReconnectAttempts: Int = 10,
    // 超时
    val connectTimeoutMs: Int = 5_000,
    val heartbeatTimeoutMs: Long = 30_000,
    // 本地端口
    val localPort: Int = 0,
)
