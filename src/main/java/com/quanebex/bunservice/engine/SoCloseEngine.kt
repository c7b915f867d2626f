/*
 * Implements the so_close tool, which either lists the open workspaces or closes one, depending on
 * the action argument. When action is absent it defaults to "close". Only the exact value "list"
 * takes the listing path, and every other value falls through to closing. Listing reads
 * WorkspaceManager.list() and reports a count plus numbered lines. Closing delegates to
 * WorkspaceManager.close and turns a false return into an error result.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * so_close — 关闭工作区（默认 action）；action="list" 列出当前所有打开的工作区。
 */
class SoCloseEngine : ToolEngine {

    override val tool = McpTool(
        name = "so_close",
        description = "关闭工作区。action=close（默认）关闭指定 workspaceId；action=list 列出当前所有打开的工作区。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("action", buildJsonObject {
                    put("type", "string"); put("description", "close（默认）| list")
                })
                // The schema declares no required fields because workspaceId matters only for
                // closing, and execute checks it on that path.
                put("workspaceId", buildJsonObject {
                    put("type", "string"); put("description", "要关闭的工作区 ID（action=close）")
                })
            })
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val action = FileUtils.extractString(arguments?.get("action"), "close")
        if (action == "list") {
            val list = WorkspaceManager.list()
            return if (list.isEmpty()) {
                // An empty list is still a success, reporting a count of 0 in the JSON part.
                okResult(FileUtils.formatMixedOutput("(无打开的工作区)", buildJsonObject { put("数量", 0) }))
            } else {
                // Numbers are 1-based and right-aligned to three characters, so index 0 prints as
                // "  1." and index 11 as " 12.".
                val lines = list.withIndex().joinToString("\n") { (i, w) ->
                    "${"%3d".format(i + 1)}. ${w.id}  ${w.file.name}  (${FileUtils.formatSize(w.size)})"
                }
                okResult(FileUtils.formatMixedOutput(
                    "当前 ${list.size} 个工作区:\n$lines",
                    buildJsonObject { put("数量", list.size) }
                ))
            }
        }
        // Execution reaches this line for any action other than "list", so a misspelled action is
        // treated as close.
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        return if (WorkspaceManager.close(workspaceId)) {
            okResult(FileUtils.formatMixedOutput(
                "✓ 工作区 $workspaceId 已关闭",
                buildJsonObject { put("workspaceId", workspaceId); put("已关闭", true) }
            ))
        } else {
            // A false result from close covers both an unknown id and one already closed, so both
            // get this single message.
            errorResult("工作区不存在或已关闭: $workspaceId")
        }
    }

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
