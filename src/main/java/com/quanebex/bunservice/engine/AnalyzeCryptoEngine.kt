/*
 * Exposes a crypto-signature scan of a workspace's file as an MCP tool. execute resolves the
 * workspace from the workspaceId argument, runs ElfParser.scanCrypto on its file and renders the
 * hits as a plain-text report. Hits are split by name prefix into known constants, which are all
 * listed, and entropy regions, which are capped at 20. Missing arguments, unknown workspaces and
 * any exception from scanning come back as text results flagged isError rather than being thrown.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class AnalyzeCryptoEngine : ToolEngine {
    override val heavy = true
    override val tool = McpTool(
        name = "analyze_crypto",
        description = "密码学特征扫描（AES/RSA/ECC 常量 + 熵分析）。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 ID（可选）") }
            }
            // Only workspaceId is marked required; editSessionId is advertised as optional.
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        // The empty check is the only guard on the raw argument; the lookup below then rejects IDs
        // that are not registered.
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")

        return try {
            val hits = ElfParser(ws.file).scanCrypto()
            // This return exits execute directly from inside try, so an empty scan produces only
            // the header and a placeholder line, with no count line.
            if (hits.isEmpty()) return okResult(buildString {
                appendLine("加密特征扫描: ${ws.file.name}")
                appendLine("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
                appendLine("(未发现已知加密常量或高熵区域)")
            }.trimEnd())

            // Hits whose name starts with "高熵" are entropy regions, the rest are known constants
            val constants = hits.filter { !it.name.startsWith("高熵") }
            val entropy = hits.filter { it.name.startsWith("高熵") }

            val sb = StringBuilder()
            sb.appendLine("加密特征扫描: ${ws.file.name}")
            sb.appendLine("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
            sb.appendLine("命中: ${hits.size} (已知常量 ${constants.size} + 高熵区域 ${entropy.size})")
            sb.appendLine()

            if (constants.isNotEmpty()) {
                sb.appendLine("── 已知加密常量 ──")
                for (h in constants) {
                    // The name is padded to 24 columns and the hex offset to 12, so a name longer
                    // than 24 characters pushes the offset and section columns to the right.
                    sb.appendLine(String.format("  %-24s @ 0x%-12x [%s]", h.name, h.offset, h.sectionName))
                }
                sb.appendLine()
            }
            if (entropy.isNotEmpty()) {
                sb.appendLine("── 高熵区域 (前 20) ──")
                // Only the first 20 entropy regions in scan order are printed; with 25 of them,
                // the remaining 5 are summarized by the trailing line as 5 more.
                for (h in entropy.take(20)) {
                    sb.appendLine(String.format("  %-24s @ 0x%-12x [%s]", h.name, h.offset, h.sectionName))
                }
                if (entropy.size > 20) sb.appendLine("  ... (${entropy.size - 20} 更多)")
            }

            // trimEnd drops the blank line or newline left after the last section.
            okResult(sb.toString().trimEnd())
        } catch (e: Exception) {
            // Any exception thrown while scanning or formatting is reported through its message
            // text instead of propagating to the caller.
            errorResult("加密扫描失败: ${e.message}")
        }
    }

    /**
     * Both helpers wrap the text in a single text content item; only errorResult sets isError.
     */
    private fun okResult(text: String) = McpToolResult(content = listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(content = listOf(McpContent("text", msg)), isError = true)
}
