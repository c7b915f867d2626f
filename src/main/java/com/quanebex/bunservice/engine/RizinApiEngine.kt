package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Rizin API 门面。
 */
class RizinApiEngine : ToolEngine {

    override val heavy = true

    /**
     * Only action is required by the schema, so every other parameter is optional at this level;
     * each action method checks the ones it needs and returns error text when they are missing.
     */
    override val tool = McpTool(
        name = "rizin_api",
        description = "Rizin 底层能力网关（analyze/functions/cfg/xrefs/search_bytes/crypto/esil/diff/asm/disasm/decompile）",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("action") { put("type", "string"); put("description", "capabilities | analyze | functions | cfg | xrefs | search_bytes | crypto | esil | diff | asm | disasm | decompile") }
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 ID（可选）") }
                putJsonObject("workspaceIdB") { put("type", "string"); put("description", "工作区 B ID（diff）") }
                putJsonObject("editSessionIdB") { put("type", "string"); put("description", "编辑会话 B ID（diff）") }
                putJsonObject("locator") { put("type", "string"); put("description", "函数/符号定位器或十六进制 VA") }
                putJsonObject("direction") { put("type", "string"); put("description", "xref 方向: to | from | both") }
                putJsonObject("pattern") { put("type", "string"); put("description", "search_bytes 十六进制模式") }
                putJsonObject("fromVa") { put("type", "string"); put("description", "search_bytes 起始 VA") }
                putJsonObject("toVa") { put("type", "string"); put("description", "search_bytes 结束 VA") }
                putJsonObject("asm") { put("type", "string"); put("description", "汇编文本 (asm)") }
                putJsonObject("addr") { put("type", "string"); put("description", "asm/disasm/esil 的十六进制 VA") }
                putJsonObject("thumb") { put("type", "boolean"); put("description", "强制 ARM32 Thumb 模式") }
                putJsonObject("mode") { put("type", "string"); put("description", "指令模式: auto | arm | thumb") }
                putJsonObject("limit") { put("type", "integer"); put("description", "指令/结果上限") }
                putJsonObject("stepCount") { put("type", "integer"); put("description", "ESIL 步数") }
                putJsonObject("strict") { put("type", "boolean"); put("description", "decompile: 严格模式") }
            }
            putJsonArray("required") { add("action") }
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // action falls back to "analyze" when absent. An empty workspaceId is not rejected here
        // but inside each action that needs it, which is why capabilities and asm run without one.
        val action = FileUtils.extractString(arguments?.get("action"), "analyze")
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        // Exceptions from any action, including the IllegalStateException thrown for diff below,
        // come back as an error result prefixed with "Rizin API 错误:".
        return try {
            when (action) {
                "capabilities" -> capabilities()
                "analyze" -> analyzeElf(wsId)
                "functions" -> listFunctions(wsId, arguments?.get("limit").let { FileUtils.extractInt(it, 100) })
                "cfg" -> cfg(wsId, FileUtils.extractString(arguments?.get("locator")))
                "xrefs" -> xrefs(wsId, FileUtils.extractString(arguments?.get("locator")), FileUtils.extractString(arguments?.get("direction"), "to"))
                "search_bytes" -> searchBytes(wsId, FileUtils.extractString(arguments?.get("pattern")))
                "crypto" -> crypto(wsId)
                "esil" -> esil(wsId, FileUtils.extractString(arguments?.get("locator")), FileUtils.extractInt(arguments?.get("stepCount"), 1))
                "diff" -> {
                    val wsIdB = FileUtils.extractString(arguments?.get("workspaceIdB"))
                    // B is checked here because diffSo only looks ids up and never tests them for
                    // emptiness.
                    if (wsIdB.isEmpty()) throw IllegalStateException("diff 需要 workspaceIdB 参数")
                    diffSo(wsId, wsIdB)
                }
                "asm" -> asm(wsId, FileUtils.extractString(arguments?.get("asm")), FileUtils.extractString(arguments?.get("addr")))
                "disasm" -> disasm(wsId, FileUtils.extractString(arguments?.get("locator")), FileUtils.extractInt(arguments?.get("limit"), 100))
                "decompile" -> decompile(wsId, FileUtils.extractString(arguments?.get("locator")))
                else -> errorResult("未知 Rizin action: $action")
            }
        } catch (e: Exception) { errorResult("Rizin API 错误: ${e.message}") }
    }

    /**
     * The list is fixed text and does not depend on any workspace or argument.
     */
    private fun capabilities(): McpToolResult = okResult(buildString {
        appendLine("Rizin 能力清单")
        appendLine("──────────────────────────────")
        appendLine("analyze: ELF 结构与统计")
        appendLine("functions: 函数列表")
        appendLine("cfg: 函数控制流图")
        appendLine("xrefs: 交叉引用")
        appendLine("search_bytes: 十六进制搜索")
        appendLine("crypto: 密码学特征扫描")
        appendLine("esil: ESIL 指令级模拟")
        appendLine("diff: SO 差异对比")
        appendLine("asm: 汇编编码")
        appendLine("disasm: 反汇编")
        appendLine("decompile: 伪代码反编译")
    }.trimEnd())

    /**
     * Reports header facts and table sizes from ElfParser. Parsing failures raised by the parser
     * become the "分析失败" error.
     */
    private fun analyzeElf(wsId: String): McpToolResult {
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        return try {
            val elf = ElfParser(ws.file)
            okResult(buildString {
                appendLine("ELF 分析 (Rizin analyze)")
                appendLine("──────────────────────────────")
                appendLine("文件: ${ws.file.name}")
                appendLine("架构: ${ElfParser.machineName(elf.machine)} (${if (elf.is64bit) "64-bit" else "32-bit"}) ${if (elf.isLE) "LE" else "BE"}")
                appendLine("类型: ${ElfParser.typeName(elf.elfType)}")
                // The entry point is printed as unpadded hex, unlike the eight-digit padding used
                // by the other actions.
                appendLine("入口: 0x${"%x".format(elf.entryPoint)}")
                appendLine("节区: ${elf.sections.size}")
                appendLine("程序头: ${elf.programHeaders.size}")
                appendLine("动态符号: ${elf.dynamicSymbols.size}")
                appendLine("动态段: ${elf.dynamicEntries.size}")
                appendLine("依赖库: ${elf.neededLibs.joinToString(", ")}")
            }.trimEnd())
        } catch (e: Exception) { errorResult("分析失败: ${e.message}") }
    }

    /**
     * take(limit) returns an empty list for a limit of 0. A negative limit makes take throw, which
     * the catch turns into "函数列表失败".
     */
    private fun listFunctions(wsId: String, limit: Int): McpToolResult {
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        return try {
            val elf = ElfParser(ws.file)
            val funcs = elf.listFunctions().take(limit)
            okResult(buildString {
                // listFunctions() is called a second time to get the unlimited total, so the
                // header reads like "函数列表 (100/350)" when 350 functions exist and the limit is
                // 100.
                appendLine("函数列表 (${funcs.size}/${elf.listFunctions().size})")
                appendLine("──────────────────────────────")
                funcs.forEach { f ->
                    appendLine("  0x${"%08x".format(f.addr)}  ${f.size}B  ${if (f.isImported) "[imp]" else "[exp]"}  ${f.name}")
                }
            }.trimEnd())
        } catch (e: Exception) { errorResult("函数列表失败: ${e.message}") }
    }

    /**
     * Only dynamic symbols are searched, by exact name or by the text after the last "!", e.g.
     * "libfoo.so!init" also matches "init". Unlike xrefs and disasm, a hex address is not accepted
     * here.
     */
    private fun cfg(wsId: String, locator: String): McpToolResult {
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        if (locator.isEmpty()) return errorResult("缺少 locator")
        return try {
            val elf = ElfParser(ws.file)
            val sym = elf.dynamicSymbols.firstOrNull { it.name == locator || it.name == locator.substringAfterLast("!") }
                ?: return errorResult("函数/符号未找到: $locator")
            val addr = sym.value
            val size = sym.size
            okResult(buildString {
                appendLine("控制流图: $locator")
                appendLine("──────────────────────────────")
                appendLine("地址: 0x${"%08x".format(addr)}")
                appendLine("大小: ${size}B")
                // The basic-block and edge lines are constant text. Only address and size come
                // from the matched symbol.
                appendLine("基本块: (需要 Rizin 后端)")
                appendLine("跳转边: (需要 Rizin 后端)")
            }.trimEnd())
        } catch (e: Exception) { errorResult("CFG 失败: ${e.message}") }
    }

    private fun xrefs(wsId: String, locator: String, direction: String): McpToolResult {
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        if (locator.isEmpty()) return errorResult("缺少 locator")
        return try {
            val elf = ElfParser(ws.file)
            // A matching symbol name wins over hex parsing. Otherwise "0x1a2b" parses as 0x1a2b,
            // while a "0X" prefix is not stripped and makes toLongOrNull return null.
            val targetAddr = elf.dynamicSymbols.firstOrNull { it.name == locator || it.name == locator.substringAfterLast("!") }?.value
                ?: locator.removePrefix("0x").toLongOrNull(16)
                ?: return errorResult("无法解析地址: $locator")
            // direction is passed through as given, defaulting to "to" from execute, and is not
            // validated here.
            val xrefs = elf.scanXrefs(targetAddr, direction)
            okResult(buildString {
                appendLine("交叉引用: $locator (0x${"%08x".format(targetAddr)}) 方向=$direction")
                appendLine("──────────────────────────────")
                if (xrefs.isEmpty()) appendLine("(无引用)")
                else xrefs.forEach { x ->
                    appendLine("  0x${"%08x".format(x.fromAddr)} → 0x${"%08x".format(x.toAddr)}  [${x.type}]  ${x.sectionName}")
                }
            }.trimEnd())
        } catch (e: Exception) { errorResult("xrefs 失败: ${e.message}") }
    }

    /**
     * The scan runs over the raw file bytes, so reported positions are file offsets, not virtual
     * addresses.
     */
    private fun searchBytes(wsId: String, pattern: String): McpToolResult {
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        if (pattern.isEmpty()) return errorResult("缺少 pattern")
        return try {
            // Spaces are removed and the rest is split into two-character hex chunks. An odd
            // length leaves a final single digit, e.g. "ABC" becomes 0xAB, 0x0C. Any non-hex chunk
            // such as "??" throws NumberFormatException, reported as "搜索失败".
            val bytes = pattern.replace(" ", "").replace("??", "??")
                .chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            // A pattern made only of spaces leaves nothing to match and would never advance the scan
            if (bytes.isEmpty()) return errorResult("缺少 pattern")
            // The whole file is read into memory for the scan.
            val fileBytes = ws.file.readBytes()
            val matches = mutableListOf<Int>()
            var i = 0
            // When the pattern is longer than the file, the bound is negative and the loop never
            // runs, giving zero matches.
            while (i <= fileBytes.size - bytes.size) {
                var match = true
                for (j in bytes.indices) {
                    if (fileBytes[i + j] != bytes[j]) { match = false; break }
                }
                // After a hit the scan jumps past it, so matches never overlap. For example, AA AA
                // in AA AA AA yields only offset 0.
                if (match) { matches.add(i); i += bytes.size } else i++
            }
            okResult(buildString {
                appendLine("字节搜索: $pattern")
                appendLine("──────────────────────────────")
                appendLine("匹配: ${matches.size}")
                // Only the first 50 offsets are listed. With 120 matches, 50 lines are printed and
                // then "... (70 更多)".
                matches.take(50).forEach { appendLine("  0x${"%08x".format(it)}") }
                if (matches.size > 50) appendLine("  ... (${matches.size - 50} 更多)")
            }.trimEnd())
        } catch (e: Exception) { errorResult("搜索失败: ${e.message}") }
    }

    private fun crypto(wsId: String): McpToolResult {
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        return try {
            val elf = ElfParser(ws.file)
            val cryptoPairs = elf.scanCrypto()
            okResult(buildString {
                appendLine("密码学特征扫描")
                appendLine("──────────────────────────────")
                appendLine("发现: ${cryptoPairs.size}")
                cryptoPairs.forEach { p ->
                    appendLine("  ${p.name}  @ 0x${"%08x".format(p.offset)}  [${p.sectionName}]")
                }
            }.trimEnd())
        } catch (e: Exception) { errorResult("加密扫描失败: ${e.message}") }
    }

    /**
     * Only the id's emptiness is checked. No workspace lookup or file read happens, and the output
     * just restates locator and stepCount.
     */
    private fun esil(wsId: String, locator: String, stepCount: Int): McpToolResult {
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        return try {
            okResult(buildString {
                appendLine("ESIL 模拟: $locator ($stepCount 步)")
                appendLine("──────────────────────────────")
                appendLine("(需要 Rizin ESIL 后端)")
                appendLine("locator: $locator")
                appendLine("stepCount: $stepCount")
            }.trimEnd())
        } catch (e: Exception) { errorResult("ESIL 失败: ${e.message}") }
    }

    /**
     * Compares the two binaries only by the sets of function names from listFunctions. Addresses,
     * sizes and contents play no part.
     */
    private fun diffSo(wsId: String, wsIdB: String): McpToolResult {
        val wsA = WorkspaceManager.get(wsId) ?: return errorResult("工作区 A 不存在: $wsId")
        val wsB = WorkspaceManager.get(wsIdB) ?: return errorResult("工作区 B 不存在: $wsIdB")
        return try {
            val elfA = ElfParser(wsA.file)
            val elfB = ElfParser(wsB.file)
            // Converting to a set collapses repeated names, so the counts printed below are
            // distinct names, not entries.
            val funcsA = elfA.listFunctions().map { it.name }.toSet()
            val funcsB = elfB.listFunctions().map { it.name }.toSet()
            val common = funcsA.intersect(funcsB)
            okResult(buildString {
                appendLine("Rizin diff (函数级)")
                appendLine("──────────────────────────────")
                appendLine("A: ${wsA.file.name} (${funcsA.size} funcs)")
                appendLine("B: ${wsB.file.name} (${funcsB.size} funcs)")
                appendLine("共有: ${common.size}")
                // Example: A = {a,b,c} and B = {b,c,d} give common 2, only A 1, only B 1.
                appendLine("仅 A: ${funcsA.size - common.size}")
                appendLine("仅 B: ${funcsB.size - common.size}")
            }.trimEnd())
        } catch (e: Exception) { errorResult("diff 失败: ${e.message}") }
    }

    /**
     * Only the assembly text is required. wsId is neither checked nor used, and addr is echoed
     * unparsed.
     */
    private fun asm(wsId: String, asmText: String, addrStr: String): McpToolResult {
        if (asmText.isEmpty()) return errorResult("缺少 asm")
        return okResult(buildString {
            appendLine("汇编编码: $asmText")
            appendLine("──────────────────────────────")
            appendLine("(需要 Rizin assemble 后端)")
            appendLine("addr: $addrStr")
        }.trimEnd())
    }

    private fun disasm(wsId: String, locator: String, limit: Int): McpToolResult {
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        val ws = WorkspaceManager.get(wsId) ?: return errorResult("工作区不存在: $wsId")
        if (locator.isEmpty()) return errorResult("缺少 locator")
        return try {
            val elf = ElfParser(ws.file)
            // Symbol lookup follows the same rule as cfg. The symbol is kept so its size can bound
            // the byte range below.
            val sym = elf.dynamicSymbols.firstOrNull { it.name == locator || it.name == locator.substringAfterLast("!") }
            val addr = sym?.value
                ?: locator.removePrefix("0x").toLongOrNull(16)
                ?: return errorResult("无法解析地址")
            // An address that falls in no file-backed region yields null and stops the action with
            // an error.
            val fileOff = elf.vaToOffset(addr)
            if (fileOff == null) return errorResult("VA 无法映射到文件偏移")
            val offset = fileOff.toInt()
            val bytes = ws.file.readBytes()
            // Symbol size when known, otherwise 64 bytes; capped at 4 bytes per instruction
            val end = minOf(sym?.size?.toInt() ?: 64, limit * 4) + offset
            // Example: a 200-byte symbol with limit 100 gives min(200,400)=200 bytes, and a bare
            // address with limit 10 gives min(64,40)=40. A symbol of size 0 yields no bytes, and a
            // range running past the end of the file gives an empty array rather than a partial
            // copy.
            val code = if (end <= bytes.size) bytes.copyOfRange(offset, end) else ByteArray(0)
            okResult(buildString {
                appendLine("反汇编: $locator (0x${"%08x".format(addr)})")
                appendLine("──────────────────────────────")
                appendLine("文件偏移: 0x${"%08x".format(offset)}")
                appendLine("字节数: ${code.size}")
                // At most the first 16 bytes are shown as hex, while the byte count above reflects
                // the whole range.
                appendLine("十六进制: ${EditSessionManager.hexBytes(code.copyOfRange(0, minOf(16, code.size)))}")
                appendLine("(完整反汇编需要 Rizin 后端)")
            }.trimEnd())
        } catch (e: Exception) { errorResult("反汇编失败: ${e.message}") }
    }

    /**
     * The locator is echoed with fixed text. No workspace lookup or file access takes place.
     */
    private fun decompile(wsId: String, locator: String): McpToolResult {
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId")
        return okResult(buildString {
            appendLine("伪代码反编译: $locator")
            appendLine("──────────────────────────────")
            appendLine("(需要 rizin-ghidra pdg 后端)")
        }.trimEnd())
    }

    /**
     * Every result carries exactly one text content item.
     */
    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    /**
     * Same shape as okResult, with true passed as the extra constructor argument that sets it
     * apart from a success result.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
