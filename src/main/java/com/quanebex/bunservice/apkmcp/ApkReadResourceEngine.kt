/*
 * Implements an MCP tool that loads the workspace's zip from ApkWorkspaceRegistry, parses
 * resources.arsc with ArscParser and returns every extracted entry as a name = value line under a
 * count header.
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

class ApkReadResourceEngine : ToolEngine {
    override val tool = McpTool(
        name = "mt_apk_read_resource",
        description = "读取 resources.arsc 中的资源值。",
        inputSchema = JsonObject(mapOf("type" to JsonPrimitive("object"), "properties" to JsonObject(mapOf("workspaceId" to JsonObject(mapOf("type" to JsonPrimitive("string"))))), "required" to JsonArray(listOf(JsonPrimitive("workspaceId")))))
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // A null arguments object ends in the same missing-workspaceId error, because the safe
        // call yields null.
        val workspaceId = arguments?.get("workspaceId")?.jsonPrimitive?.content ?: return error("Missing workspaceId")
        val zip = ApkWorkspaceRegistry.useZip(workspaceId) ?: return error("Workspace not found")
        val arscEntry = zip.getEntry("resources.arsc") ?: return error("resources.arsc not found")
        // The whole table is read into memory. No try/catch surrounds reading or parsing, so their
        // exceptions reach the caller of execute.
        val bytes = zip.getInputStream(arscEntry).use { it.readBytes() }
        val parser = ArscParser(bytes)
        val entries = parser.extractEntries()
        val sb = StringBuilder()
        sb.appendLine("资源表 (${entries.size} 项):")
        // No filter or limit applies, so the output length grows with the size of the table.
        entries.forEach { sb.appendLine("  ${it.name} = ${it.value}") }
        return McpToolResult(listOf(McpContent("text", sb.toString().trimEnd())))
    }

    private fun error(msg: String) = McpToolResult(listOf(McpContent("text", msg)), isError = true)
}
