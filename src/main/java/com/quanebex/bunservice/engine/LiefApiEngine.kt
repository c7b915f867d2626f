package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * LIEF API 门面。
 *
 * Answers LIEF's read-side vocabulary (header, sections, segments, dynamic entries, symbols,
 * imports/exports, libraries, address translation, content at an address) from [ElfParser], so
 * the gateway works without the LIEF native library, which is not bundled.
 */
class LiefApiEngine : ToolEngine {

    override val heavy = true

    override val tool = McpTool(
        name = "lief_api",
        description = "LIEF 底层能力网关（header/sections/segments/dynamic/symbols/imports/exports/libraries/get_symbol/va_to_offset/get_content）",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("action") { put("type", "string"); put("description", "capabilities | header | sections | segments | dynamic | symbols | imports | exports | libraries | get_symbol | va_to_offset | get_content") }
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 ID（可选，解析会话中的字节）") }
                putJsonObject("name") { put("type", "string"); put("description", "get_symbol 的符号名") }
                putJsonObject("prefix") { put("type", "string"); put("description", "名称过滤（sections/symbols/imports/exports，包含匹配）") }
                putJsonObject("addr") { put("type", "string"); put("description", "va_to_offset/get_content 的十六进制 VA") }
                putJsonObject("size") { put("type", "integer"); put("description", "get_content 读取字节数，默认 64，上限 4096") }
                putJsonObject("limit") { put("type", "integer"); put("description", "结果上限，默认 200") }
            }
            // Only action is required, and each action reads just the properties it uses.
            putJsonArray("required") { add("action") }
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // Like rizin_api, a missing action falls back to the broadest read, here the header.
        val action = FileUtils.extractString(arguments?.get("action"), "header")
        if (action == "capabilities") return capabilities()
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        val esId = FileUtils.extractString(arguments?.get("editSessionId"))
        // With a session the patched bytes are parsed, so an edit can be checked before build_so.
        val file: File = if (esId.isEmpty()) ws.file
            else EditSessionManager.get(esId)?.file
                ?: return errorResult("编辑会话不存在: $esId")
        val prefix = FileUtils.extractString(arguments?.get("prefix"))
        val limit = FileUtils.extractInt(arguments?.get("limit"), 200).coerceAtLeast(1)
        // Every action's exceptions, a non-ELF file included, end up here as one error result.
        return try {
            val elf = ElfParser(file)
            when (action) {
                "header" -> header(file, elf)
                "sections" -> sections(elf, prefix, limit)
                "segments" -> segments(elf)
                "dynamic", "dynamic_entries" -> dynamic(elf)
                "symbols" -> symbols("动态符号", elf.dynamicSymbols, prefix, limit)
                "imports", "imported_functions" -> symbols("导入函数", elf.dynamicSymbols.filter { it.isImported && it.isFunc }, prefix, limit)
                "exports", "exported_functions" -> symbols("导出函数", elf.dynamicSymbols.filter { it.isExported && it.isFunc }, prefix, limit)
                "libraries" -> libraries(elf)
                "get_symbol" -> getSymbol(elf, FileUtils.extractString(arguments?.get("name")))
                "va_to_offset" -> vaToOffset(elf, FileUtils.extractString(arguments?.get("addr")))
                "get_content" -> getContent(elf, FileUtils.extractString(arguments?.get("addr")), FileUtils.extractInt(arguments?.get("size"), 64))
                else -> errorResult("未知 LIEF action: $action")
            }
        } catch (e: Exception) { errorResult("LIEF API 错误: ${e.message}") }
    }

    private fun capabilities(): McpToolResult = okResult(buildString {
        appendLine("LIEF 能力清单")
        appendLine("──────────────────────────────")
        appendLine("header: ELF 头")
        appendLine("sections: 节区表")
        appendLine("segments: 程序头")
        appendLine("dynamic: 动态段条目")
        appendLine("symbols: 动态符号")
        appendLine("imports: 导入函数")
        appendLine("exports: 导出函数")
        appendLine("libraries: 依赖库 (DT_NEEDED)")
        appendLine("get_symbol: 按名称查找符号")
        appendLine("va_to_offset: VA → 文件偏移")
        appendLine("get_content: 读取 VA 处的字节")
        appendLine()
        appendLine("后端: ElfParser (纯 Kotlin，LIEF native 未打包)")
    }.trimEnd())

    private fun header(file: File, elf: ElfParser): McpToolResult = okResult(buildString {
        appendLine("ELF 头 (LIEF header)")
        appendLine("──────────────────────────────")
        appendLine("文件: ${file.name}")
        appendLine("类别: ${if (elf.is64bit) "ELF64" else "ELF32"}")
        appendLine("字节序: ${if (elf.isLE) "LSB" else "MSB"}")
        appendLine("类型: ${ElfParser.typeName(elf.elfType)}")
        appendLine("机器: ${ElfParser.machineName(elf.machine)}")
        appendLine("入口: 0x${"%x".format(elf.entryPoint)}")
        appendLine("程序头偏移: ${elf.phOff} (${elf.phNum} × ${elf.phEntSize})")
        appendLine("节区头偏移: ${elf.shOff} (${elf.shNum} × ${elf.shEntSize})")
        appendLine("节区名表索引: ${elf.shStrIndex}")
    }.trimEnd())

    private fun sections(elf: ElfParser, prefix: String, limit: Int): McpToolResult {
        // A stripped section header table leaves nothing to list; xanso_api rebuilds it.
        if (elf.sections.isEmpty()) return okResult("节区表 (0)\n──────────────────────────────\n(无节区头，可用 xanso_api build-section)")
        val list = elf.sections.filter { prefix.isEmpty() || it.name.contains(prefix) }
        return okResult(buildString {
            appendLine("节区表 (${list.size.coerceAtMost(limit)}/${list.size})")
            appendLine("──────────────────────────────")
            list.take(limit).forEach { s ->
                appendLine("  ${"%-20s".format(s.name)} ${"%-10s".format(ElfParser.sectionTypeName(s.type))} addr=0x${"%x".format(s.addr)} off=0x${"%x".format(s.offset)} size=0x${"%x".format(s.size)}")
            }
        }.trimEnd())
    }

    private fun segments(elf: ElfParser): McpToolResult = okResult(buildString {
        appendLine("程序头 (${elf.programHeaders.size})")
        appendLine("──────────────────────────────")
        elf.programHeaders.forEach { p ->
            appendLine("  ${"%-14s".format(ElfParser.phdrTypeName(p.type))} ${flagText(p.flags)} off=0x${"%x".format(p.offset)} vaddr=0x${"%x".format(p.vaddr)} filesz=0x${"%x".format(p.filesz)} memsz=0x${"%x".format(p.memsz)} align=0x${"%x".format(p.align)}")
        }
    }.trimEnd())

    private fun dynamic(elf: ElfParser): McpToolResult {
        val strtab = dynamicStrings(elf)
        return okResult(buildString {
            appendLine("动态段 (${elf.dynamicEntries.size})")
            appendLine("──────────────────────────────")
            elf.dynamicEntries.forEach { e ->
                // Tags whose value is a string-table offset print the string as well.
                val text = if (e.tag in STRING_TAGS && strtab != null) "  \"${cString(strtab, e.value)}\"" else ""
                appendLine("  ${"%-14s".format(dynTagName(e.tag))} 0x${"%x".format(e.value)}$text")
            }
        }.trimEnd())
    }

    private fun symbols(title: String, all: List<ElfParser.Symbol>, prefix: String, limit: Int): McpToolResult {
        val list = all.filter { it.name.isNotEmpty() && (prefix.isEmpty() || it.name.contains(prefix)) }
        return okResult(buildString {
            appendLine("$title (${list.size.coerceAtMost(limit)}/${list.size})")
            appendLine("──────────────────────────────")
            list.take(limit).forEach { appendLine("  ${symbolLine(it)}") }
        }.trimEnd())
    }

    private fun libraries(elf: ElfParser): McpToolResult = okResult(buildString {
        appendLine("依赖库 (${elf.neededLibs.size})")
        appendLine("──────────────────────────────")
        elf.neededLibs.forEach { appendLine("  $it") }
    }.trimEnd())

    private fun getSymbol(elf: ElfParser, name: String): McpToolResult {
        if (name.isEmpty()) return errorResult("缺少 name")
        // "lib!func" finds "func", as rizin_api's locators do.
        val sym = elf.dynamicSymbols.firstOrNull { it.name == name || it.name == name.substringAfterLast("!") }
            ?: return errorResult("符号未找到: $name")
        val off = if (sym.shndx != 0) elf.vaToOffset(sym.value) else null
        return okResult(buildString {
            appendLine("符号: ${sym.name}")
            appendLine("──────────────────────────────")
            appendLine("值: 0x${"%x".format(sym.value)}")
            appendLine("大小: ${sym.size}")
            appendLine("类型: ${symTypeName(sym.type)}")
            appendLine("绑定: ${symBindName(sym.bind)}")
            appendLine("节区索引: ${if (sym.shndx == 0) "UND" else sym.shndx.toString()}")
            appendLine("导入: ${sym.isImported}  导出: ${sym.isExported}")
            if (off != null) appendLine("文件偏移: 0x${"%x".format(off)}")
        }.trimEnd())
    }

    private fun vaToOffset(elf: ElfParser, addrStr: String): McpToolResult {
        val va = parseHex(addrStr) ?: return errorResult("addr 必须是十六进制地址: $addrStr")
        val off = elf.vaToOffset(va) ?: return errorResult("VA 0x${"%x".format(va)} 不在任何 LOAD 段的文件内容中")
        return okResult("VA 0x${"%x".format(va)} → 文件偏移 0x${"%x".format(off)}")
    }

    private fun getContent(elf: ElfParser, addrStr: String, size: Int): McpToolResult {
        val va = parseHex(addrStr) ?: return errorResult("addr 必须是十六进制地址: $addrStr")
        val off = elf.vaToOffset(va) ?: return errorResult("VA 0x${"%x".format(va)} 不在任何 LOAD 段的文件内容中")
        val bytes = elf.readBytes(off, size.coerceIn(1, MAX_CONTENT).toLong())
        return okResult(buildString {
            appendLine("内容: VA 0x${"%x".format(va)} (文件偏移 0x${"%x".format(off)}, ${bytes.size} bytes)")
            appendLine("──────────────────────────────")
            bytes.toList().chunked(16).forEachIndexed { i, row ->
                appendLine("  0x${"%08x".format(va + i * 16)}  ${row.joinToString(" ") { "%02x".format(it) }}")
            }
        }.trimEnd())
    }

    /** Reads the dynamic string table through DT_STRTAB/DT_STRSZ, the way the loader finds it. */
    private fun dynamicStrings(elf: ElfParser): ByteArray? {
        val va = elf.dynamicEntries.find { it.tag == ElfParser.DT_STRTAB.toLong() }?.value ?: return null
        val size = elf.dynamicEntries.find { it.tag == ElfParser.DT_STRSZ.toLong() }?.value ?: return null
        val off = elf.vaToOffset(va) ?: return null
        return elf.readBytes(off, size)
    }

    private fun cString(data: ByteArray, offset: Long): String {
        if (offset < 0 || offset >= data.size) return ""
        var end = offset.toInt()
        while (end < data.size && data[end] != 0.toByte()) end++
        return String(data, offset.toInt(), end - offset.toInt(), Charsets.UTF_8)
    }

    private fun symbolLine(s: ElfParser.Symbol): String =
        "0x${"%08x".format(s.value)}  ${"%-6d".format(s.size)} ${"%-7s".format(symTypeName(s.type))} ${"%-6s".format(symBindName(s.bind))} ${if (s.isImported) "[imp]" else if (s.isExported) "[exp]" else "[loc]"}  ${s.name}"

    private fun parseHex(s: String): Long? = s.trim().removePrefix("0x").removePrefix("0X").toLongOrNull(16)

    private fun flagText(f: Int) = buildString {
        append(if (f and 4 != 0) 'R' else '-'); append(if (f and 2 != 0) 'W' else '-'); append(if (f and 1 != 0) 'E' else '-')
    }

    private fun symTypeName(t: Int) = when (t) { 0 -> "NOTYPE"; 1 -> "OBJECT"; 2 -> "FUNC"; 3 -> "SECTION"; 4 -> "FILE"; 5 -> "COMMON"; 6 -> "TLS"; 10 -> "IFUNC"; else -> t.toString() }
    private fun symBindName(b: Int) = when (b) { 0 -> "LOCAL"; 1 -> "GLOBAL"; 2 -> "WEAK"; 10 -> "UNIQUE"; else -> b.toString() }

    private fun dynTagName(tag: Long): String = DT_NAMES[tag] ?: "0x${"%x".format(tag)}"

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    /**
     * This has the same shape as okResult, and the extra true marks the result as an error.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)

    companion object {
        private const val MAX_CONTENT = 4096
        // DT_NEEDED, DT_SONAME, DT_RPATH, DT_RUNPATH hold offsets into the dynamic string table.
        private val STRING_TAGS = setOf(1L, 14L, 15L, 29L)
        private val DT_NAMES = mapOf(
            1L to "NEEDED", 2L to "PLTRELSZ", 3L to "PLTGOT", 4L to "HASH", 5L to "STRTAB", 6L to "SYMTAB",
            7L to "RELA", 8L to "RELASZ", 9L to "RELAENT", 10L to "STRSZ", 11L to "SYMENT", 12L to "INIT",
            13L to "FINI", 14L to "SONAME", 15L to "RPATH", 16L to "SYMBOLIC", 17L to "REL", 18L to "RELSZ",
            19L to "RELENT", 20L to "PLTREL", 21L to "DEBUG", 22L to "TEXTREL", 23L to "JMPREL", 24L to "BIND_NOW",
            25L to "INIT_ARRAY", 26L to "FINI_ARRAY", 27L to "INIT_ARRAYSZ", 28L to "FINI_ARRAYSZ", 29L to "RUNPATH",
            30L to "FLAGS", 32L to "PREINIT_ARRAY", 33L to "PREINIT_ARRAYSZ",
            0x6ffffef5L to "GNU_HASH", 0x6ffffff0L to "VERSYM", 0x6ffffff9L to "RELCOUNT", 0x6ffffffaL to "RELACOUNT",
            0x6ffffffbL to "FLAGS_1", 0x6ffffffcL to "VERDEF", 0x6ffffffdL to "VERDEFNUM",
            0x6ffffffeL to "VERNEED", 0x6fffffffL to "VERNEEDNUM",
        )
    }
}
