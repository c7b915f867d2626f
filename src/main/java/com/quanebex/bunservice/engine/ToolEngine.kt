package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.io.IOException
import kotlinx.serialization.json.JsonObject
import org.json.JSONException

/**
 * 工具引擎接口 — 所有 MCP 工具的执行契约
 */
interface ToolEngine {
    /** MCP 工具定义（名称、描述、输入 schema） */
    val tool: McpTool

    /** 执行工具调用 */
    @Throws(IOException::class, JSONException::class)
    suspend fun execute(arguments: JsonObject?): McpToolResult

    /** 重量级工具 */
    val heavy: Boolean get() = false
}
