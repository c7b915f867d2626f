/*
 * Implements the read_stats tool. It declares a JSON input schema that requires workspaceId. On
 * each call it looks up the workspace through WorkspaceManager, parses the workspace file with
 * ElfParser and renders a plain-text report of header fields, section sizes, dynamic-symbol
 * tallies and needed libraries. Every outcome, parse exceptions included, comes back as an
 * McpToolResult built by one of the two private helpers.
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

/**
 * Fast SO statistics tool.
 */
class ReadStatsEngine : ToolEngine {
    override val heavy = true
    /**
     * Declared without an initializer, so the init block below must assign it exactly once before
     * construction finishes.
     */
    override val tool: McpTool

    init {
        val inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("workspaceId", buildJsonObject {
                    put("type", "string")
                    put("description", "工作区 ID")
                })
                put("editSessionId", buildJsonObject {
                    put("type", "string")
                    put("description", "编辑会话 ID（可选）")
                })
            })
            // Only workspaceId is listed as required; editSessionId is declared in the schema but
            // execute never reads it.
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"))))
        }

        tool = McpTool(
            "read_stats",
            "SO 快速统计（analyze_elf view=stats 的直观别名）：ELF 类型、位数、机器、入口点、节区大小、符号统计、依赖库。",
            inputSchema
        )
    }

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        // An empty extracted id stops the call before any lookup.
        if (workspaceId.isEmpty()) {
            return errorResult("缺少 workspaceId 参数")
        }

        val workspace = WorkspaceManager.get(workspaceId)
            ?: return errorResult("工作区不存在: $workspaceId")

        // The try covers both parsing and formatting, so any Exception thrown by ElfParser or the
        // helpers becomes an error result carrying the exception message instead of propagating.
        return try {
            val elf = ElfParser(workspace.file)
            // Either lookup may return null, and the matching report line is then omitted rather
            // than failing.
            val textSec = elf.sectionByName(".text")
            val rodataSec = elf.sectionByName(".rodata")
            // The three tallies are independent passes, so one symbol can be counted in several,
            // for example an exported function adds one to both the exported and the function
            // count.
            val exportedCount = elf.dynamicSymbols.count { it.isExported }
            val importedCount = elf.dynamicSymbols.count { it.isImported }
            val funcCount = elf.dynamicSymbols.count { it.isFunc }

            val sb = StringBuilder()
            sb.appendLine("SO 统计: ${workspace.file.name}")
            sb.appendLine("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
            sb.appendLine("文件大小: ${FileUtils.formatSize(workspace.size)}")
            sb.appendLine("ELF 类型: ${ElfParser.typeName(elf.elfType)} (${if (elf.is64bit) "64-bit" else "32-bit"})")
            sb.appendLine("机器: ${ElfParser.machineName(elf.machine)}")
            // The entry point is printed as lowercase hex without padding, so 4096 appears as
            // 0x1000.
            sb.appendLine("入口点: 0x${"%x".format(elf.entryPoint)}")
            sb.appendLine("节区数: ${elf.sections.size}")
            sb.appendLine("程序头数: ${elf.programHeaders.size}")
            textSec?.let { sb.appendLine(".text: ${FileUtils.formatSize(it.size)} (0x${"%x".format(it.addr)})") }
            rodataSec?.let { sb.appendLine(".rodata: ${FileUtils.formatSize(it.size)} (0x${"%x".format(it.addr)})") }
            sb.appendLine("导出符号: $exportedCount")
            sb.appendLine("导入符号: $importedCount")
            sb.appendLine("函数符号: $funcCount")
            // The dependency header and list appear only when at least one needed library exists.
            if (elf.neededLibs.isNotEmpty()) {
                sb.appendLine("依赖库 (${elf.neededLibs.size}):")
                for (lib in elf.neededLibs) {
                    sb.appendLine("  $lib")
                }
            }

            // trimEnd drops the newline left by the last appendLine.
            okResult(sb.toString().trimEnd())
        } catch (e: Exception) {
            errorResult("统计失败: ${e.message}")
        }
    }

    private fun okResult(text: String): McpToolResult {
        return McpToolResult(listOf(McpContent("text", text)))
    }

    /**
     * Differs from okResult only by passing true as the second constructor argument.
     */
    private fun errorResult(msg: String): McpToolResult {
        return McpToolResult(listOf(McpContent("text", msg)), true)
    }
}
