/*
 * Implements the session_open tool. It checks that a workspaceId argument is present and that
 * WorkspaceManager knows that workspace, then asks EditSessionManager to open an edit session for
 * it. The session's id, workspace, copy file name and creation time are reported twice, as
 * readable lines and as a JSON object, merged by FileUtils.formatMixedOutput. A missing argument,
 * an unknown workspace or any exception while opening becomes a result flagged isError rather than
 * a thrown error.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * session_open — 打开编辑会话（创建 SO 副本供补丁使用）。
 */
class SessionOpenEngine : ToolEngine {

    override val tool = McpTool(
        name = "session_open",
        description = "打开编辑会话：创建工作区 SO 的可变副本用于补丁。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("workspaceId", buildJsonObject {
                    put("type", "string"); put("description", "工作区 ID")
                })
            })
            // The schema marks workspaceId as required, but execute still checks it itself,
            // because arguments may be null or omit the key.
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"))))
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        // The existence check runs before open, so an unknown id gets its own message instead of
        // depending on whatever open would throw.
        if (WorkspaceManager.get(workspaceId) == null) return errorResult("工作区不存在: $workspaceId")

        return try {
            val s = EditSessionManager.open(workspaceId)
            okResult(FileUtils.formatMixedOutput(
                ("✓ 编辑会话已创建\n" +
                "  会话 ID: ${s.id}\n" +
                "  工作区: ${s.workspaceId}\n" +
                "  副本: ${s.file.name}\n" +
                "  创建时间: ${FileUtils.formatTime(s.createdAt)}\n").trimEnd(),
                buildJsonObject {
                    put("editSessionId", s.id)
                    put("workspaceId", s.workspaceId)
                    put("copyFile", s.file.name)
                    // createdAt is sent raw in the JSON, while the text line shows it through
                    // FileUtils.formatTime.
                    put("createdAt", s.createdAt)
                }
            ))
        } catch (e: Exception) {
            errorResult("创建编辑会话失败: ${e.message}")
        }
    }

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
