/*
 * Builds a plain-text analysis report for one workspace's ELF file and returns it as an MCP tool
 * result. The workspace is looked up by ID, and its file is parsed once with ElfParser. Strings,
 * crypto hits and functions are collected up front, then fixed sections are appended to a single
 * string builder. Optional sections are skipped when their source list is empty, and long lists
 * are capped. Any exception during parsing or formatting becomes an error result rather than
 * propagating to the caller.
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
 * 综合分析报告
 * 一键生成：ELF 信息 + 节区 + 符号统计 + 加密特征 + 字符串 + 依赖库
 */
class AnalysisReportEngine : ToolEngine {
    override val heavy = true

    /**
     * The schema lists three inputs, but only workspaceId is marked required.
     */
    override val tool = McpTool(
        name = "analysis_report",
        description = "生成综合分析报告（ELF 统计 + 节区 + 符号 + 字符串 + 加密扫描 + 依赖库）。可落盘到应用私有目录。",
        inputSchema = buildJsonObject {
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
                put("writeToFile", buildJsonObject {
                    put("type", "boolean")
                    put("description", "将报告 JSON 写入应用私有目录，默认 true")
                })
            })
            put("required", JsonArray(
                listOf(JsonPrimitive("workspaceId"))
            ))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        // An empty ID returns an error result before WorkspaceManager is consulted.
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")

        val ws = WorkspaceManager.get(workspaceId)
            ?: return errorResult("工作区不存在: $workspaceId")

        return try {
            // All three lists are computed before the report text is built. A failure in any of
            // them lands in the catch block, and no partial report is returned.
            val elf = ElfParser(ws.file)
            val strings = elf.extractStrings(5, 50)
            val cryptoHits = elf.scanCrypto()
            val functions = elf.listFunctions()

            val report = buildString {
                appendLine("═══ 综合分析报告 ═══")
                appendLine("文件: ${ws.file.name}")
                appendLine("大小: ${FileUtils.formatSize(ws.size)}")
                appendLine("MD5(短): ${ws.md5Short}")
                appendLine("时间: ${FileUtils.formatTime(System.currentTimeMillis())}")
                appendLine()

                // ELF 头
                appendLine("── ELF 头 ──")
                appendLine("类型: ${ElfParser.typeName(elf.elfType)}")
                appendLine("机器: ${ElfParser.machineName(elf.machine)}")
                appendLine("位数: ${if (elf.is64bit) "64-bit" else "32-bit"}")
                // The entry point is printed as lowercase hex with a 0x prefix, so 4096 becomes
                // 0x1000.
                appendLine("入口点: 0x${"%x".format(elf.entryPoint)}")
                appendLine()

                // 节区概览
                appendLine("── 节区 (${elf.sections.size}) ──")
                // Each section gets one aligned line, with the name left-padded to 20 columns and
                // the type name to 12.
                elf.sections.forEach { sec ->
                    appendLine(String.format("  %-20s %-12s %s",
                        sec.name, ElfParser.sectionTypeName(sec.type),
                        FileUtils.formatSize(sec.size)))
                }
                appendLine()

                // 符号统计
                appendLine("── 符号统计 ──")
                // Exports and imports are counted with separate predicates over the dynamic
                // symbols. A symbol satisfying both would be counted in both totals.
                val exportCount = elf.dynamicSymbols.count { it.isExported }
                val importCount = elf.dynamicSymbols.count { it.isImported }
                appendLine("导出: $exportCount")
                appendLine("导入: $importCount")
                appendLine("函数: ${functions.size}")
                appendLine()

                // 依赖库
                if (elf.neededLibs.isNotEmpty()) {
                    appendLine("── 依赖库 (${elf.neededLibs.size}) ──")
                    elf.neededLibs.forEach { appendLine("  $it") }
                    appendLine()
                }

                // 导出函数
                if (functions.isNotEmpty()) {
                    // Only exported functions are listed, and at most the first 20 of them in list
                    // order.
                    val exportedFuncs = functions.filter { it.isExported }
                    appendLine("── 导出函数 (前 20) ──")
                    exportedFuncs.take(20).forEach { f ->
                        appendLine(String.format("  0x%-12x %s", f.addr, f.name))
                    }
                    appendLine()
                }

                // 加密特征
                if (cryptoHits.isNotEmpty()) {
                    appendLine("── 加密特征 (${cryptoHits.size}) ──")
                    // Crypto hits are capped at 20 lines, followed by a remainder note. For
                    // example, 27 hits print 20 lines and then "... (7 更多)".
                    cryptoHits.take(20).forEach { h ->
                        appendLine(String.format("  %-24s @ 0x%x [%s]",
                            h.name, h.offset, h.sectionName))
                    }
                    if (cryptoHits.size > 20) appendLine("  ... (${cryptoHits.size - 20} 更多)")
                    appendLine()
                }

                // 字符串
                if (strings.isNotEmpty()) {
                    appendLine("── 字符串 (前 30) ──")
                    // At most 30 strings are shown, each cut to 80 characters. For example, 45
                    // strings print 30 lines and then "... (15 更多, 共 45)".
                    strings.take(30).forEach { s ->
                        appendLine(String.format("  0x%-12x %s", s.offset, s.content.take(80)))
                    }
                    if (strings.size > 30) appendLine("  ... (${strings.size - 30} 更多, 共 ${strings.size})")
                }
            }

            // trimEnd removes the trailing blank line that the last printed section leaves behind.
            okResult(report.trimEnd())

        } catch (e: Exception) {
            // If the exception has no message, the string template inserts the text "null".
            errorResult("报告生成失败: ${e.message}")
        }
    }

    /**
     * Both helpers wrap the text in a single "text" content item. Only errorResult sets isError.
     */
    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(
        listOf(McpContent("text", msg)), isError = true)
}
