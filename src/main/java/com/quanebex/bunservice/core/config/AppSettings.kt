package com.quanebex.bunservice.core.config

/**
 * App 全局配置数据类。
 *
 * [darkMode]: 是否使用深色 UI 主题。
 * [accentColorIndex]: 主题色索引。
 * [port]: MCP 服务默认监听端口。
 * [bearerToken]: 用于 API 鉴权的 Bearer Token。
 * [serverRunning]: 记录服务运行状态。
 * [authEnabled]: 是否启用 Bearer Token 鉴权校验。
 */
data class AppSettings(
    val darkMode: Boolean = false,
    val accentColorIndex: Int = 0,
    val port: Int = 8080,
    val bearerToken: String = "",
    val serverRunning: Boolean = false,
    val authEnabled: Boolean = false,
    val maxConcurrentTools: Int = 1,
    val toolCallRateLimitPerMin: Int = 0,
    val disabledTools: String = "",
    val maxRequestKb: Int = 1024,
    val toolResultMaxChars: Int = 0,
    val requestTimeoutMs: Int = 30_000,
    val defaultLimit: Int = 80,
    val stringLimit: Int = 120,
    val disasmLimit: Int = 240,
    val disasmMaxBytes: Int = 4096,
    val maxPatchBytes: Int = 4096,
    val hexdumpMaxBytes: Int = 512,
    val maxCompareRanges: Int = 500,
    val defaultDisasmBytes: Int = 256,
    val indexCacheEnabled: Boolean = true,
    val parseMetadataInList: Boolean = true,
    val editStrictValidation: Boolean = true,
    val editCheckDeep: Boolean = true,
    val autoSnapshotBeforeEdit: Boolean = false,
    val editAutoPersist: Boolean = false,
    val maxSnapshots: Int = 20,
    val maxAudits: Int = 100,
    val outputConflictStrategy: String = "rename",
    val writePatchReport: Boolean = true,
    val buildCopyToWorkDir: Boolean = false,
    val maxBuildOutputs: Int = 200,
    val defaultBuildVariants: Int = 8,
    val nativeBackend: String = "none",
    val emulationEnabled: Boolean = false,
    val disasmPseudoFallback: Boolean = true,
    val leanTools: Boolean = false,
    val collectToolStats: Boolean = true,
    val toolStatsPersist: Boolean = true,

    // ── Tunnel（公网穿隧） ─────────────────────────────
    /** 是否启用 bore 穿隧 */
    val tunnelEnabled: Boolean = false,
    /** bore 控制服务器地址（默认 bore.pub） */
    val tunnelServerHost: String = "bore.pub",
    /** bore 控制服务器端口 */
    val tunnelServerPort: Int = 7835,
    /** 请求的远程端口 */
    val tunnelRequestedRemotePort: Int = 0,
    /** bore 控制连接共享密钥 */
    val tunnelSecret: String = "",
    /** 连接 bore 服务器时启用 TLS 加密 */
    val tunnelUseTls: Boolean = false,
    /** 断线后是否自动重连 */
    val tunnelAutoReconnect: Boolean = true,
    /** 最大重连尝试次数 */
    val tunnelMaxReconnectAttempts: Int = 10,
    /** 重连延迟（毫秒） */
    val tunnelReconnectDelayMs: Long = 3000L,
    /** 心跳超时（毫秒） */
    val tunnelHeartbeatTimeoutMs: Long = 30_000L
)
