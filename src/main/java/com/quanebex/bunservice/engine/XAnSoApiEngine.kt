/*
 * Exposes an MCP tool named xanso_api that reads an action argument and returns either fixed text
 * reports or a section-header report for a workspace file. execute reads action, workspaceId and
 * force, sends the call to one of the private handlers, and turns any thrown exception into an
 * error result. capabilities, status and help return constant text. buildSections looks up the
 * workspace, parses its file with ElfParser, and reports section, program-header and dynamic-entry
 * counts along with whether a rebuild applies. Every handler returns through okResult or
 * errorResult, which differ only in the error flag.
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

/**
 * xAnSo API 引擎 — xAnSo 上游能力网关
 * status: xAnSo 后端状态
 * help: 帮助文档
 * build-section: 从 .dynamic 段重建节区头
 * fix_sections: build-section 别名
 *
 * 功能: 当 SO 文件的节区表被 strip 后, 从动态段信息重建节区头
 * 后端: LIEF Builder (xAnSo 算法)
 */
class XAnSoApiEngine : ToolEngine {

    override val heavy: Boolean = true
    /**
     * Input schema advertised to MCP clients; the action description lists capabilities as a valid
     * value, which the tool description string does not mention.
     */
    override val tool: McpTool = McpTool(
        "xanso_api",
        "xAnSo 上游能力网关（status/help/build-section/fix_sections）",
        buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("action") { put("type", "string"); put("description", "capabilities | status | help | build-section | fix_sections") }
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 ID") }
                putJsonObject("force") { put("type", "boolean"); put("description", "强制重建即使节区表已可解析") }
            }
            // Only action is listed as required, so workspaceId, editSessionId and force may be
            // absent from a call.
            put("required", JsonArray(listOf(JsonPrimitive("action"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // "status" is passed as the fallback, so a call whose action is missing is handled as
        // status.
        val action = FileUtils.extractString(arguments?.get("action"), "status")
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))

        val force = FileUtils.extractBool(arguments?.get("force"), false)
        // This catch covers every handler, including WorkspaceManager.get in buildSections, which
        // runs before that method's own try block.
        return try {
            when (action) {
                "capabilities" -> capabilities()
                "status" -> status()
                "help" -> help()
                "build-section", "fix_sections" -> buildSections(wsId, FileUtils.extractString(arguments?.get("editSessionId")), force)
                else -> errorResult("未知 xAnSo action: $action")
            }
        } catch (e: Exception) { errorResult("xAnSo API 错误: ${e.message}") }
    }

    private fun capabilities(): McpToolResult {
        // trimMargin removes the indentation up to each leading pipe, so clients get the lines
        // flush left.
        return okResult("""
            |xAnSo 能力清单
            |──────────────────────────────
            |status: xAnSo 后端状态
            |help: 帮助文档
            |build-section: 从 .dynamic 段重建节区头
            |fix_sections: build-section 别名
            |
            |后端: LIEF Builder (xAnSo 算法)
        """.trimMargin())
    }

    private fun status(): McpToolResult {
        return okResult("""
            |xAnSo 状态
            |──────────────────────────────
            |backend: LIEF Builder
            |available: false (需要 LIEF native 后端)
            |version: (需要 native 初始化)
        """.trimMargin())
    }

    private fun help(): McpToolResult {
        return okResult("""
            |xAnSo 帮助
            |──────────────────────────────
            |xAnSo 是一个从 .dynamic 段重建 ELF 节区头的工具。
            |适用于 NDK 编译的 SO 文件（节区头被 strip 的情况）。
            |
            |用法:
            |  xanso_api action=build-section workspaceId=xxx editSessionId=xxx
            |  xanso_api action=fix_sections workspaceId=xxx force=true
            |
            |参数:
            |  workspaceId: 工作区 ID
            |  editSessionId: 编辑会话 ID（可选）
            |  force: 强制重建即使节区表已存在
        """.trimMargin())
    }

    private fun buildSections(wsId: String, esId: String?, force: Boolean): McpToolResult {
        // Rejects an empty workspaceId before any workspace lookup is made.
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        return try {
            val p = ElfParser(ws.file)
            // A rebuild applies when force is set or the parser found no sections; for example,
            // force=false with 27 sections gives the skip message, while force=false with 0
            // sections gives the native-backend message.
            val needsRebuild = force || p.sections.isEmpty()
            // trimEnd drops the trailing newline left by the last appendLine.
            okResult(buildString {
                appendLine("xAnSo build-section")
                appendLine("──────────────────────────────")
                appendLine("文件: ${ws.file.name}")
                appendLine("当前节区数: ${p.sections.size}")
                appendLine("程序头数: ${p.programHeaders.size}")
                appendLine("动态段条目: ${p.dynamicEntries.size}")
                appendLine("force: $force")
                appendLine()
                if (needsRebuild) {
                    appendLine("(需要 LIEF native 后端来重建节区头)")
                } else {
                    appendLine("节区头已存在且可解析，跳过重建 (使用 force=true 强制)")
                }
            }.trimEnd())
        } catch (e: Exception) { errorResult("build-section 失败: ${e.message}") }
    }

    private fun okResult(text: String): McpToolResult = McpToolResult(listOf(McpContent("text", text)))
    /**
     * Wraps the message as a single text content item with the error flag set to true.
     */
    private fun errorResult(msg: String): McpToolResult = McpToolResult(listOf(McpContent("text", msg)), true)
}
