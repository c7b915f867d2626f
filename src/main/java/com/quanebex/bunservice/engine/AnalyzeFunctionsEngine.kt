/*
 * Exposes a function listing of a workspace's file as an MCP tool. execute resolves the workspace,
 * keeps up to limit entries from ElfParser.listFunctions and prints one tagged row per function
 * under a header with counts. The header compares the shown count with a second, uncapped
 * listFunctions call, while the exported and imported counts cover only the shown rows. Argument
 * and lookup failures and exceptions during parsing return text results flagged isError.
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

class AnalyzeFunctionsEngine : ToolEngine {
    override val heavy = true
    override val tool = McpTool(
        name = "analyze_functions",
        description = "列出自动分析发现的所有函数（含地址/大小/导入导出标记）。支持分页。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 ID（可选）") }
                putJsonObject("limit") { put("type", "integer"); put("description", "最大返回数量，默认 200") }
                putJsonObject("cursor") { put("type", "string"); put("description", "分页游标") }
            }
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        // 200 is the fallback passed to extractInt; a negative value makes take throw
        // IllegalArgumentException, which the catch below turns into an error result.
        val limit = FileUtils.extractInt(arguments?.get("limit"), 200)

        return try {
            val parser = ElfParser(ws.file)
            // Entries keep listFunctions order and take keeps the first limit of them; a limit of
            // 0 leads to the no-symbols reply below.
            val fns = parser.listFunctions().take(limit)

            if (fns.isEmpty()) return okResult("(无函数符号)")

            val lines = fns.map { fn ->
                val tag = when {
                    fn.isExported -> "EXP"
                    fn.isImported -> "IMP"
                    else -> "LOC"
                }
                // Columns are tag padded to 4, hex address to 12 and decimal size to 8; longer
                // values shift the name right.
                String.format("  %-4s 0x%-12x %-8d %s", tag, fn.addr, fn.size, fn.name)
            }
            val exported = fns.count { it.isExported }
            val imported = fns.count { it.isImported }

            okResult(buildString {
                // With 350 functions and the default limit, the header reads (200/350); the
                // denominator comes from parsing again through listFunctions.
                appendLine("函数列表 (${fns.size}/${parser.listFunctions().size}): 导出 $exported  导入 $imported")
                appendLine("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
                append(lines.joinToString("\n"))
                // This trailing newline is removed again by trimEnd, so the text ends on the last
                // row.
                appendLine()
            }.trimEnd())
        } catch (e: Exception) {
            errorResult("函数列表失败: ${e.message}")
        }
    }

    private fun okResult(text: String) = McpToolResult(content = listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(content = listOf(McpContent("text", msg)), isError = true)
}
