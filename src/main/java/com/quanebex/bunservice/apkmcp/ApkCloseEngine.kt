/*
 * Closes an open APK workspace on request. execute reads workspaceId, asks ApkWorkspaceRegistry to
 * close it, and turns the Boolean it gets back into a text result, with isError set when the ID is
 * missing or the registry reports failure.
 */
package com.quanebex.bunservice.apkmcp

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

class ApkCloseEngine : ToolEngine {
    override val tool: McpTool = McpTool(
        name = "mt_apk_close",
        description = "关闭 APK 工作区并释放资源。",
        inputSchema = JsonObject(
            mapOf(
                "type" to JsonPrimitive("object"),
                "properties" to JsonObject(mapOf(
                    "workspaceId" to JsonObject(mapOf("type" to JsonPrimitive("string"), "description" to JsonPrimitive("工作区 ID")))
                )),
                "required" to JsonArray(listOf(JsonPrimitive("workspaceId")))
            )
        )
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // This returns early only when the arguments object or the key is absent; a JSON null
        // value is still a primitive, so it reaches the registry as the text "null".
        val wsId = arguments?.get("workspaceId")?.jsonPrimitive?.content
            ?: return McpToolResult(listOf(McpContent("text", "Missing workspaceId")), isError = true)
        // A false return is always reported as "not found", whatever made the registry refuse.
        return if (ApkWorkspaceRegistry.close(wsId)) {
            McpToolResult(listOf(McpContent("text", "Closed workspace: $wsId")))
        } else {
            McpToolResult(listOf(McpContent("text", "Workspace not found: $wsId")), isError = true)
        }
    }
}
