/*
 * Parses the workspace's ELF file and returns a plain-text report through an MCP tool. execute
 * validates the arguments and looks up the workspace. It then builds a fresh ElfParser over
 * ws.file for each call and passes it to one of three formatters: full, stats or list. Each
 * formatter renders into its own StringBuilder, so no state carries over between calls. Any
 * exception thrown while parsing or formatting becomes an error result instead of propagating.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.io.IOException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * analyze_elf - ELF 结构与统计分析
 *
 * view 参数控制视图：
 * - "full"（默认）：完整 ELF 信息（header + sections + phdrs + symbols 摘要）
 * - "stats"：SO 统计
 * - "list"：子视图列表
 */
class AnalyzeElfEngine : ToolEngine {

    /**
     * Used only by the list view, as the limit when the caller passes none.
     */
    companion object {
        // 通用限制
        const val DEFAULT_MAX_RESULTS = 100
    }

    /**
     * Tool metadata: the name, the description and a JSON Schema for the arguments object that
     * callers see.
     */
    override val tool = McpTool("analyze_elf",
        "ELF 结构与统计（节区/符号/重定位/程序头/动态段）。view=full（默认，完整）| stats（统计）| list（子视图：sections/symbols/dynsyms/functions/relocations/strings/imports）。",
        buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("workspaceId", buildJsonObject { put("type", "string"); put("description", "工作区 ID（由 so_open 返回）") })
                put("editSessionId", buildJsonObject { put("type", "string"); put("description", "编辑会话 ID（可选，留空使用原始 SO）") })
                put("view", buildJsonObject { put("type", "string"); put("description", "full（默认）| stats | list") })
                put("subView", buildJsonObject { put("type", "string"); put("description", "view=list 时的子视图：sections/symbols/dynsyms/functions/relocations/strings/imports") })
                put("prefix", buildJsonObject { put("type", "string"); put("description", "名称前缀过滤（view=list）") })
                put("limit", buildJsonObject { put("type", "integer"); put("description", "最大返回数量（view=list），默认 100") })
            })
            // Only workspaceId is mandatory; every other argument falls back to a default inside
            // execute.
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"))))
        }
    )

    override val heavy: Boolean = true

    /**
     * Arguments are checked in order: a missing or empty workspaceId fails first, then an unknown
     * workspace, and only then is the file parsed.
     */
    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val workspaceId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (workspaceId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val ws = WorkspaceManager.get(workspaceId) ?: return errorResult("工作区不存在: $workspaceId")

        // Any view other than "stats" or "list", including a misspelled one such as "stat", falls
        // through to the full report.
        val view = FileUtils.extractString(arguments?.get("view"), "full")
        val limit = FileUtils.extractInt(arguments?.get("limit"), DEFAULT_MAX_RESULTS)
        val prefix = FileUtils.extractString(arguments?.get("prefix"))

        // The try covers both parser construction and formatting, so a malformed file returns "ELF
        // 解析失败" with the exception message.
        return try {
            when (view) {
                "stats" -> okResult(formatStats(ws, ElfParser(ws.file)))
                "list" -> {
                    // subView is only read for the list view and defaults to "sections".
                    val subView = FileUtils.extractString(arguments?.get("subView"), "sections")
                    okResult(formatList(ElfParser(ws.file), subView, prefix, limit))
                }
                else -> okResult(formatFull(ws, ElfParser(ws.file)))
            }
        } catch (e: Exception) {
            errorResult("ELF 解析失败: ${e.message}")
        }
    }

    // ==========================================
    // full 视图
    // ==========================================

    private fun formatFull(ws: WorkspaceManager.Workspace, elf: ElfParser): String {
        val sb = StringBuilder()
        sb.appendLine("ELF 分析: ${ws.file.name}")
        sb.appendLine("──────────────────────────────")
        sb.appendLine("类型: ${ElfParser.typeName(elf.elfType)}")
        sb.appendLine("机器: ${ElfParser.machineName(elf.machine)}")
        sb.appendLine("位数: ${if (elf.is64bit) "64-bit" else "32-bit"}")
        sb.appendLine("字节序: ${if (elf.isLE) "Little Endian" else "Big Endian"}")
        // The entry point is zero-padded to 16 hex digits even for 32-bit files, so 0x1000 prints
        // as 0x0000000000001000; the stats view prints it unpadded.
        sb.appendLine("入口点: 0x${"%016x".format(elf.entryPoint)}")
        sb.appendLine("节区数: ${elf.sections.size}")
        sb.appendLine("程序头数: ${elf.programHeaders.size}")
        sb.appendLine("动态符号数: ${elf.dynamicSymbols.size}")
        sb.appendLine("依赖库数: ${elf.neededLibs.size}")

        if (elf.neededLibs.isNotEmpty()) {
            sb.appendLine("依赖库: ${elf.neededLibs.joinToString(", ")}")
        }

        sb.appendLine()
        sb.appendLine("── 节区 (${elf.sections.size}) ──")
        // At most 30 sections are printed; with 42 sections the report shows 30 lines, then "...
        // (12 更多)".
        elf.sections.take(30).forEach { s ->
            sb.appendLine("  ${"%-20s".format(s.name)} ${ElfParser.sectionTypeName(s.type)}  addr=0x${"%x".format(s.addr)}  size=${FileUtils.formatSize(s.size)}")
        }
        if (elf.sections.size > 30) {
            sb.appendLine("  ... (${elf.sections.size - 30} 更多)")
        }

        sb.appendLine()
        sb.appendLine("── 程序头 (${elf.programHeaders.size}) ──")
        // Program headers are printed without any cap.
        elf.programHeaders.forEach { p ->
            sb.appendLine("  ${"%-16s".format(ElfParser.phdrTypeName(p.type))} vaddr=0x${"%x".format(p.vaddr)}  filesz=${FileUtils.formatSize(p.filesz)}  memsz=${FileUtils.formatSize(p.memsz)}")
        }

        // Exported and imported are separate filters, so a symbol with neither flag is counted in
        // neither total.
        val exported = elf.dynamicSymbols.filter { it.isExported }
        val imported = elf.dynamicSymbols.filter { it.isImported }
        sb.appendLine()
        sb.appendLine("── 符号摘要 ──")
        sb.appendLine("  导出: ${exported.size}")
        sb.appendLine("  导入: ${imported.size}")

        if (exported.isNotEmpty()) {
            sb.appendLine("  导出函数:")
            // Up to 15 exported function symbols are listed, in dynamicSymbols order. Exported
            // non-function symbols are counted above but not listed.
            exported.filter { it.isFunc }.take(15).forEach { s ->
                sb.appendLine("    0x${"%x".format(s.value)}  ${s.name}")
            }
        }

        // trimEnd drops the trailing newline left by the last appendLine.
        return sb.toString().trimEnd()
    }

    // ==========================================
    // stats 视图
    // ==========================================

    private fun formatStats(ws: WorkspaceManager.Workspace, elf: ElfParser): String {
        // These are independent counts over the dynamic symbols. funcs includes both exported and
        // imported functions, so the three numbers can overlap.
        val exported = elf.dynamicSymbols.count { it.isExported }
        val imported = elf.dynamicSymbols.count { it.isImported }
        val funcs = elf.dynamicSymbols.count { it.isFunc }

        // sectionByName may return null; a missing section is simply left out of the report by the
        // ?.let calls below.
        val textSection = elf.sectionByName(".text")
        val rodataSection = elf.sectionByName(".rodata")
        val dataSection = elf.sectionByName(".data")
        val bssSection = elf.sectionByName(".bss")

        val sb = StringBuilder()
        sb.appendLine("SO 统计: ${ws.file.name}")
        sb.appendLine("──────────────────────────────")
        // The file size comes from the workspace record, not from the parsed ELF.
        sb.appendLine("文件大小: ${FileUtils.formatSize(ws.size)}")
        sb.appendLine("ELF 类型: ${ElfParser.typeName(elf.elfType)} (${if (elf.is64bit) "64-bit" else "32-bit"})")
        sb.appendLine("机器: ${ElfParser.machineName(elf.machine)}")
        sb.appendLine("入口点: 0x${"%x".format(elf.entryPoint)}")
        sb.appendLine("节区数: ${elf.sections.size}")
        sb.appendLine("程序头数: ${elf.programHeaders.size}")

        textSection?.let { sb.appendLine(".text: ${FileUtils.formatSize(it.size)} (0x${"%x".format(it.addr)})") }
        rodataSection?.let { sb.appendLine(".rodata: ${FileUtils.formatSize(it.size)} (0x${"%x".format(it.addr)})") }
        dataSection?.let { sb.appendLine(".data: ${FileUtils.formatSize(it.size)} (0x${"%x".format(it.addr)})") }
        bssSection?.let { sb.appendLine(".bss: ${FileUtils.formatSize(it.size)} (0x${"%x".format(it.addr)})") }

        sb.appendLine("导出符号: $exported")
        sb.appendLine("导入符号: $imported")
        sb.appendLine("函数符号: $funcs")

        if (elf.neededLibs.isNotEmpty()) {
            sb.appendLine("依赖库: ${elf.neededLibs.size}")
            elf.neededLibs.forEach { sb.appendLine("  $it") }
        }

        return sb.toString().trimEnd()
    }

    // ==========================================
    // list 视图
    // ==========================================

    @Throws(IOException::class)
    private fun formatList(elf: ElfParser, subView: String, prefix: String, limit: Int): String {
        // Every branch filters by substring match anywhere in the name, not only at the start,
        // then applies limit, then formats one line per item. An empty prefix matches everything.
        val items = when (subView) {
            "sections" -> {
                // For example, prefix "data" keeps both ".rodata" and ".data".
                elf.sections.filter { prefix.isEmpty() || it.name.contains(prefix) }
                    .take(limit)
                    .map { s ->
                        "%-24s %-12s 0x%-12x %s".format(
                            s.name, ElfParser.sectionTypeName(s.type),
                            s.addr, FileUtils.formatSize(s.size)
                        )
                    }
            }
            "symbols", "dynsyms" -> {
                elf.dynamicSymbols.filter { prefix.isEmpty() || it.name.contains(prefix) }
                    .take(limit)
                    .map { s ->
                        val bind = if (s.isExported) "EXP" else if (s.isImported) "IMP" else "LOC"
                        // Anything that is not a function is labelled OBJ.
                        val type = if (s.isFunc) "FUNC" else "OBJ"
                        "%-6s 0x%-12x %-8s %s".format(bind, s.value, type, s.name)
                    }
            }
            "functions" -> {
                // Entries from listFunctions that are not exported are labelled IMP.
                elf.listFunctions().filter { prefix.isEmpty() || it.name.contains(prefix) }
                    .take(limit)
                    .map { s ->
                        "%-6s 0x%-12x %-8d %s".format(if (s.isExported) "EXP" else "IMP", s.addr, s.size, s.name)
                    }
            }
            "relocations" -> {
                // This branch lists dynamic entries. The prefix is matched against the tag's
                // decimal text, but the tag is printed in hex, so tag 0x1e matches prefix "30".
                elf.dynamicEntries.filter { prefix.isEmpty() || it.tag.toString().contains(prefix) }
                    .take(limit)
                    .map { e ->
                        "tag=0x%-4x value=0x%x".format(e.tag, e.value)
                    }
            }
            "strings" -> {
                // With no prefix, extraction stops at limit strings. With a prefix, all strings of
                // length at least 4 are extracted first, so matches beyond the first limit strings
                // are still found. Each string is then cut to 80 characters.
                elf.extractStrings(4, if (prefix.isEmpty()) limit else Int.MAX_VALUE).filter { prefix.isEmpty() || it.content.contains(prefix) }
                    .take(limit)
                    .map { s -> "0x%-12x %s".format(s.offset, s.content.take(80)) }
            }
            "imports" -> {
                // The import filter is applied before the prefix filter, so only imported symbols
                // can match.
                elf.dynamicSymbols.filter { it.isImported && (prefix.isEmpty() || it.name.contains(prefix)) }
                    .take(limit)
                    .map { s ->
                        val type = if (s.isFunc) "FUNC" else "OBJ"
                        "0x%-12x %-8s %s".format(s.value, type, s.name)
                    }
            }
            else -> listOf("(未知子视图: $subView)")
        }

        // An empty result returns "(空)" without a header. An unknown subView always yields its
        // one-line message, so it never reaches this case.
        if (items.isEmpty()) return "(空)"
        // The count in the header is the number of items after limit was applied, not the total
        // number of matches.
        return "$subView (${items.size}):\n${items.joinToString("\n")}"
    }

    // ==========================================
    // 辅助
    // ==========================================

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    /**
     * Both helpers wrap the text in a single "text" content item. The error form differs only by
     * passing true as the second constructor argument.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
