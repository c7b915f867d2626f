package com.quanebex.bunservice.core.log

import kotlinx.serialization.Serializable

/**
 * Because fullArgs defaults to empty, serialized entries without that field still decode.
 */
@Serializable
data class ToolCallLog(
    val timestamp: Long,       // 调用时间戳
    val toolName: String,      // 工具名
    val success: Boolean,      // 是否成功
    val durationMs: Long,      // 耗时 (毫秒)
    val argsSummary: String,   // 参数摘要
    val resultSummary: String,  // 结果摘要
    val fullArgs: String = ""  // 完整参数
)
