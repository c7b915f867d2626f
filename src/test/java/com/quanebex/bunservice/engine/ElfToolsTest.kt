package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.tools.ToolRegistry
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The SO workspace and ELF analysis tools, called through ToolRegistry.executeTool as the server
 * calls them, on the libraries in src/test/resources/elf. Each expectation is read from the
 * readelf/objdump/strings listings that build.sh saved beside those libraries, so the tools are
 * held to what binutils say about the same files.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ElfToolsTest {

    @get:Rule val tmp = TemporaryFolder()

    private val registry by lazy { ToolRegistry(RuntimeEnvironment.getApplication()) }

    // ── workspace ──

    @Test fun soOpenCreatesWorkspaceForPath() {
        val lib = lib("libbun64")
        val text = ok("so_open", "path" to lib.path)
        val meta = meta(text)
        assertTrue(meta["workspaceId"]!!.jsonPrimitive.content.startsWith("ws-"))
        assertEquals(lib.length(), meta["fileSize"]!!.jsonPrimitive.long)
        assertEquals("ELF (SO)", meta["fileType"]!!.jsonPrimitive.content)
    }

    @Test fun soOpenListFindsLibrariesUnderWorkDir() {
        lib("libbun64"); lib("libbun32"); File(tmp.root, "notes.txt").writeText("not a binary")
        ok("cd", "path" to tmp.root.path)
        try {
            val text = ok("so_open", "action" to "list", "prefix" to tmp.root.name)
            assertTrue(text, text.startsWith("找到 2 个文件"))
            assertTrue(text, Regex("\\[SO] +\\S+/libbun32\\.so").containsMatchIn(text) && Regex("\\[SO] +\\S+/libbun64\\.so").containsMatchIn(text))
        } finally { ok("cd", "path" to "") }
    }

    @Test fun soOpenUrlDownloadsAndOpens() {
        val bytes = lib("libbun32").readBytes()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/libbun32.so") { ex ->
            ex.sendResponseHeaders(200, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val text = ok("so_open", "action" to "open_url", "url" to "http://127.0.0.1:${server.address.port}/libbun32.so?v=2")
            val saved = File(meta(text)["filePath"]!!.jsonPrimitive.content)
            assertEquals("libbun32.so", saved.name)
            assertArrayEquals(bytes, saved.readBytes())
            saved.delete()
        } finally { server.stop(0) }
    }

    @Test fun soCloseEndsWorkspace() {
        val id = open("libbun64")
        assertTrue(ok("so_close", "action" to "list").contains(id))
        ok("so_close", "workspaceId" to id)
        val after = call("analyze_elf", "workspaceId" to id)
        assertTrue(after.isError)
        assertEquals("工作区不存在: $id", after.text)
        assertTrue(call("so_close", "workspaceId" to id).isError)
    }

    @Test fun fileInfoReadsHeaderAsReadelf() {
        val re = ReadElf(ref("libbun32", "readelf"))
        val meta = meta(ok("file_info", "workspaceId" to open("libbun32")))
        assertEquals("32-bit", meta["bits"]!!.jsonPrimitive.content)
        assertEquals("Little Endian", meta["endianness"]!!.jsonPrimitive.content)
        assertEquals("ARM (32-bit)", meta["machine"]!!.jsonPrimitive.content)
        assertEquals(re.entry, meta["entry"]!!.jsonPrimitive.content.toLong(16))
    }

    @Test fun apkAnalyzeFindsAbisAndLibraries() {
        val apk = File(tmp.root, "app.apk")
        ZipOutputStream(apk.outputStream()).use { z ->
            listOf("AndroidManifest.xml" to ByteArray(8), "classes.dex" to ByteArray(8),
                "lib/arm64-v8a/libbun64.so" to lib("libbun64").readBytes(),
                "lib/armeabi-v7a/libbun32.so" to lib("libbun32").readBytes(),
                "META-INF/CERT.RSA" to ByteArray(8)).forEach { (n, d) -> z.putNextEntry(ZipEntry(n)); z.write(d); z.closeEntry() }
        }
        val text = ok("apk_analyze", "path" to apk.path)
        assertTrue(text, text.contains("ABI: arm64-v8a, armeabi-v7a"))
        assertTrue(text.contains("SO 文件 (2):\n  lib/arm64-v8a/libbun64.so\n  lib/armeabi-v7a/libbun32.so"))
        assertTrue(text.contains("DEX 数量: 1") && text.contains("Manifest: ✓ 存在") && text.contains("v1 签名: ✓ 存在"))
    }

    // ── analysis ──

    @Test fun analyzeElfMatchesReadelf() {
        val re = ReadElf(ref("libbun64", "readelf"))
        val id = open("libbun64")
        val full = ok("analyze_elf", "workspaceId" to id)
        assertTrue(full, full.contains("入口点: 0x%016x".format(re.entry)))
        assertTrue(full.contains("节区数: ${re.shnum}") && full.contains("程序头数: ${re.phnum}"))
        assertTrue(full.contains("依赖库: ${re.needed.joinToString(", ")}"))
        val dynsyms = ok("analyze_elf", "workspaceId" to id, "view" to "list", "subView" to "dynsyms")
        re.named.forEach { s ->
            val bind = if (s.ndx == "UND") "IMP" else "EXP"
            val line = "%-6s 0x%-12x %-8s %s".format(bind, s.value, if (s.type == "FUNC") "FUNC" else "OBJ", s.name)
            assertTrue("$line\n$dynsyms", dynsyms.contains(line))
        }
    }

    @Test fun readStatsMatchesReadelf() {
        val re = ReadElf(ref("libbun64", "readelf"))
        val text = ok("read_stats", "workspaceId" to open("libbun64"))
        val textSec = re.section(".text")
        assertTrue(text, text.contains(".text: ${textSec.size} (0x${"%x".format(textSec.addr)})"))
        assertTrue(text.contains("导出符号: ${re.named.count { it.ndx != "UND" }}"))
        assertTrue(text.contains("导入符号: ${re.named.count { it.ndx == "UND" }}"))
        assertTrue(text.contains("依赖库 (1):\n  libc.so.6"))
    }

    @Test fun analysisReportListsExportsCryptoAndStrings() {
        val re = ReadElf(ref("libbun64", "readelf"))
        val text = ok("analysis_report", "workspaceId" to open("libbun64"))
        re.named.filter { it.type == "FUNC" && it.ndx != "UND" }.forEach {
            assertTrue(text, text.contains(String.format("  0x%-12x %s", it.value, it.name)))
        }
        assertTrue(text.contains("AES S-Box"))
        val (off, str) = stringsHit("libbun64", "BUNMARKER")
        assertTrue(text.contains(String.format("  0x%-12x %s", off, str)))
    }

    @Test fun analyzeFunctionsMatchesReadelf() {
        val re = ReadElf(ref("libbun32", "readelf"))
        val text = ok("analyze_functions", "workspaceId" to open("libbun32"))
        val funcs = re.named.filter { it.type == "FUNC" }
        assertTrue(text, text.startsWith("函数列表 (${funcs.size}/${funcs.size}): 导出 2  导入 2"))
        funcs.forEach {
            val line = String.format("  %-4s 0x%-12x %-8d %s", if (it.ndx == "UND") "IMP" else "EXP", it.value, it.size, it.name)
            assertTrue(line, text.contains(line))
        }
    }

    @Test fun analyzeCfgEdgesAreObjdumpCalls() {
        val calls = objdump("libbun64")["bun_greet"]!!.filter { it.mnemonic == "bl" }
        val text = ok("analyze_cfg", "workspaceId" to open("libbun64"), "locator" to "bun_greet")
        assertTrue(text, text.contains("跳转边 (${calls.size}):"))
        calls.forEach { assertTrue(text.contains("  0x%x --> 0x%s [BL]".format(it.addr, it.operands.substringBefore(' ')))) }
    }

    @Test fun analyzeCryptoFindsAesSboxInRodata() {
        val re = ReadElf(ref("libbun64", "readelf"))
        val rodata = re.section(".rodata")
        val at = re.rodataHex.indexOf("637c777bf26b6fc5") / 2
        val text = ok("analyze_crypto", "workspaceId" to open("libbun64"))
        assertTrue(text, text.contains(String.format("  %-24s @ 0x%-12x [%s]", "AES S-Box", rodata.offset + at, ".rodata")))
    }

    @Test fun analyzeXrefsFromReadsWordAtFunction() {
        val first = objdump("libbun64")["bun_add"]!!.first()
        val text = ok("analyze_xrefs", "workspaceId" to open("libbun64"), "locator" to "bun_add", "direction" to "from")
        assertTrue(text, text.contains("  0x%x --> 0x%x [outgoing] [.text]".format(first.addr, first.word.toLong(16))))
    }

    @Test fun analyzeEsilFollowsFirstCallOutOfText() {
        val bl = objdump("libbun64")["bun_greet"]!!.first { it.mnemonic == "bl" }
        val text = ok("analyze_esil", "workspaceId" to open("libbun64"), "locator" to "bun_greet", "stepCount" to 20)
        assertTrue(text, text.contains("0x%08x: BL  0x%s".format(bl.addr, bl.operands.substringBefore(' '))))
        assertTrue(text.contains("(分支目标超出范围，停止)"))
    }

    @Test fun searchBytesFindsObjdumpInstruction() {
        val first = objdump("libbun64")["bun_add"]!!.first()
        // objdump prints the little-endian word; the file holds its bytes in reverse order
        val pattern = first.word.chunked(2).reversed().joinToString(" ")
        val text = ok("search_bytes", "workspaceId" to open("libbun64"), "pattern" to pattern)
        assertTrue(text, text.contains("  0x%x  [.text]  offset=0x%x  %s".format(first.addr, first.addr, pattern)))
    }

    @Test fun searchStringsMatchesStringsOffset() {
        val (off, str) = stringsHit("libbun32", "BUNMARKER")
        val text = ok("search_strings", "workspaceId" to open("libbun32"), "prefix" to "bunmarker")
        assertTrue(text, text.contains("  0x%x  [UTF-8]  %s".format(off, str)))
    }

    @Test fun readDisasmMatchesObjdump() {
        val insns = objdump("libbun64")["bun_add"]!!
        val text = ok("read_disasm", "workspaceId" to open("libbun64"), "locator" to "bun_add")
        val lines = text.lines().filter { it.startsWith("  0x") }
        assertEquals(insns.size, lines.size)
        insns.zip(lines).forEach { (i, l) -> assertTrue(l, l.startsWith("  0x%08x: %s  ".format(i.addr, i.word))) }
        assertTrue(lines.last().endsWith("RET x30"))
    }

    @Test fun readHexdumpMatchesReadelfDump() {
        val re = ReadElf(ref("libbun64", "readelf"))
        val text = ok("read_hexdump", "workspaceId" to open("libbun64"), "locator" to ".rodata", "maxBytes" to 32)
        val hex = text.lines().filter { it.startsWith("  0x") }.joinToString("") { it.substring(14, 63).replace(" ", "") }
        assertEquals(re.rodataHex.substring(0, 64), hex)
    }

    // ── gateways ──

    @Test fun rizinApiFunctionsSearchAndDisasm() {
        val re = ReadElf(ref("libbun64", "readelf"))
        val id = open("libbun64")
        val funcs = ok("rizin_api", "action" to "functions", "workspaceId" to id)
        re.named.filter { it.type == "FUNC" }.forEach {
            val line = "  0x%08x  %dB  %s  %s".format(it.value, it.size, if (it.ndx == "UND") "[imp]" else "[exp]", it.name)
            assertTrue(funcs, funcs.contains(line))
        }
        val first = objdump("libbun64")["bun_add"]!!.first()
        val found = ok("rizin_api", "action" to "search_bytes", "workspaceId" to id, "pattern" to first.word.chunked(2).reversed().joinToString(""))
        assertTrue(found, found.contains("匹配: 1\n  0x%08x".format(first.addr)))
        // disasm shows the function's bytes in the edit sessions' hex form
        val insns = objdump("libbun64")["bun_add"]!!
        val disasm = ok("rizin_api", "action" to "disasm", "workspaceId" to id, "locator" to "bun_add")
        assertTrue(disasm, disasm.contains("十六进制: " + insns.joinToString(" ") { i -> i.word.chunked(2).reversed().joinToString(" ") }))
    }

    @Test fun liefApiHeaderSectionsAndDynamic() {
        val re = ReadElf(ref("libbunmips", "readelf"))
        val id = open("libbunmips")
        val header = ok("lief_api", "action" to "header", "workspaceId" to id)
        assertTrue(header, header.contains("类别: ELF32") && header.contains("字节序: MSB") && header.contains("入口: 0x%x".format(re.entry)))
        val sections = ok("lief_api", "action" to "sections", "workspaceId" to id)
        re.sections.forEach { s ->
            assertTrue("${s.name}\n$sections", sections.contains(
                Regex("  ${Regex.escape(s.name)} +\\S+ +addr=0x${"%x".format(s.addr)} off=0x${"%x".format(s.offset)} size=0x${"%x".format(s.size)}")))
        }
        val dynamic = ok("lief_api", "action" to "dynamic", "workspaceId" to id)
        assertTrue(dynamic, dynamic.contains(Regex("NEEDED +0x[0-9a-f]+ +\"libc.so.6\"")))
    }

    @Test fun liefApiSymbolAndContent() {
        val re = ReadElf(ref("libbun64", "readelf"))
        val id = open("libbun64")
        val greet = re.named.first { it.name == "bun_greet" }
        val sym = ok("lief_api", "action" to "get_symbol", "workspaceId" to id, "name" to "bun_greet")
        assertTrue(sym, sym.contains("值: 0x%x\n大小: %d\n类型: FUNC\n绑定: GLOBAL".format(greet.value, greet.size)))
        val imports = ok("lief_api", "action" to "imports", "workspaceId" to id)
        re.named.filter { it.ndx == "UND" }.forEach { assertTrue(imports, imports.contains("[imp]  ${it.name}")) }
        val insns = objdump("libbun64")["bun_add"]!!
        val content = ok("lief_api", "action" to "get_content", "workspaceId" to id, "addr" to "0x%x".format(insns[0].addr), "size" to 4 * insns.size)
        val expected = insns.joinToString(" ") { i -> i.word.chunked(2).reversed().joinToString(" ") }
        assertTrue(content, content.contains("  0x%08x  %s".format(insns[0].addr, expected)))
    }

    @Test fun xansoApiSeesMissingSectionHeaders() {
        val re = ReadElf(ref("libbun64", "readelf"))
        val stripped = ok("xanso_api", "action" to "build-section", "workspaceId" to openFile(stripSectionHeaders("libbun64")))
        assertTrue(stripped, stripped.contains("当前节区数: 0\n程序头数: ${re.phnum}"))
        assertTrue(stripped.contains("(需要 LIEF native 后端来重建节区头)"))
        val intact = ok("xanso_api", "action" to "build-section", "workspaceId" to open("libbun64"))
        assertTrue(intact, intact.contains("节区头已存在且可解析"))
    }

    // ── errors ──

    @Test fun analysisToolsNeedWorkspaceId() {
        ANALYSIS_TOOLS.keys.forEach { tool ->
            val r = call(tool)
            assertTrue(tool, r.isError)
            assertEquals(tool, "缺少 workspaceId 参数", r.text)
        }
    }

    @Test fun analysisToolsRejectNonElf() {
        val txt = File(tmp.root, "readme.bin").apply { writeText("plain text, certainly not an ELF header\n".repeat(4)) }
        val id = openFile(txt)
        ANALYSIS_TOOLS.forEach { (tool, extra) ->
            val r = call(tool, "workspaceId" to id, *extra)
            assertTrue(tool, r.isError)
            assertTrue("$tool: ${r.text}", r.text.endsWith("Not an ELF file"))
        }
    }

    // ── parser branches ──

    @Test fun parserMatchesReadelfForEachClassAndByteOrder() {
        listOf(Triple("libbun64", true, true), Triple("libbun32", false, true), Triple("libbunmips", false, false)).forEach { (name, is64, le) ->
            val re = ReadElf(ref(name, "readelf"))
            val p = ElfParser(lib(name))
            assertEquals(name, is64, p.is64bit)
            assertEquals(name, le, p.isLE)
            assertEquals(name, re.entry, p.entryPoint)
            assertEquals(name, re.sections.map { it.name to it.offset }, p.sections.drop(1).map { it.name to it.offset })
            assertEquals(name, re.phnum, p.programHeaders.size)
            assertEquals(name, re.named.map { Triple(it.name, it.value, it.size) }.toSet(),
                p.dynamicSymbols.filter { it.name.isNotEmpty() }.map { Triple(it.name, it.value, it.size) }.toSet())
            assertEquals(name, re.needed, p.neededLibs)
        }
    }

    @Test fun parserWithoutSectionHeadersKeepsSegments() {
        val re = ReadElf(ref("libbun32", "readelf"))
        val p = ElfParser(stripSectionHeaders("libbun32"))
        assertTrue(p.sections.isEmpty() && p.dynamicSymbols.isEmpty() && p.neededLibs.isEmpty())
        assertEquals(re.phnum, p.programHeaders.size)
        assertEquals(re.entry, p.entryPoint)
    }

    // ── helpers ──

    private fun call(name: String, vararg args: Pair<String, Any>): McpToolResult = runBlocking {
        registry.executeTool(name, buildJsonObject {
            args.forEach { (k, v) -> when (v) { is Int -> put(k, v); is Boolean -> put(k, v); else -> put(k, v.toString()) } }
        })
    }

    private fun ok(name: String, vararg args: Pair<String, Any>): String =
        call(name, *args).also { assertFalse("$name: ${it.text}", it.isError) }.text

    private val McpToolResult.text: String get() = content.first().text!!

    private fun meta(text: String): JsonObject = Json.parseToJsonElement(text.substringAfter("--- METADATA ---\n")).jsonObject

    private fun res(n: String) = File(javaClass.getResource("/elf/$n")!!.toURI())
    private fun ref(lib: String, kind: String) = res("$lib.$kind.txt").readText()
    private fun lib(name: String): File = File(tmp.root, "$name.so").also { if (!it.exists()) res("$name.so").copyTo(it) }
    private fun openFile(f: File) = meta(ok("so_open", "path" to f.path))["workspaceId"]!!.jsonPrimitive.content
    private fun open(name: String) = openFile(lib(name))

    /** A copy whose ELF header points at no section header table, as some packers leave it. */
    private fun stripSectionHeaders(name: String): File {
        val f = File(tmp.root, "$name-nosh.so")
        lib(name).copyTo(f, overwrite = true)
        RandomAccessFile(f, "rw").use { r ->
            val is64 = r.apply { seek(4) }.read() == 2
            r.seek(if (is64) 0x28L else 0x20L); r.write(ByteArray(if (is64) 8 else 4))
            r.seek(if (is64) 0x3CL else 0x30L); r.write(ByteArray(4))
        }
        return f
    }

    /** The offset and text of the `strings -t x` line containing [needle]. */
    private fun stringsHit(lib: String, needle: String): Pair<Long, String> {
        val line = ref(lib, "strings").lines().first { it.contains(needle) }.trim()
        return line.substringBefore(' ').toLong(16) to line.substringAfter(' ')
    }

    private data class Insn(val addr: Long, val word: String, val mnemonic: String, val operands: String)

    /** Instructions of each function in an objdump -d listing, keyed by the bare symbol name. */
    private fun objdump(lib: String): Map<String, List<Insn>> {
        val out = LinkedHashMap<String, MutableList<Insn>>()
        var cur: MutableList<Insn>? = null
        val head = Regex("^[0-9a-f]+ <([^@>]+)(@@\\w+)?>:$")
        val insn = Regex("^\\s+([0-9a-f]+):\\s+([0-9a-f]{8})\\s+(\\S+)\\s*(.*)$")
        ref(lib, "objdump").lines().forEach { l ->
            head.find(l)?.let { cur = out.getOrPut(it.groupValues[1]) { mutableListOf() }; return@forEach }
            insn.find(l)?.let { m -> cur?.add(Insn(m.groupValues[1].toLong(16), m.groupValues[2], m.groupValues[3], m.groupValues[4].trim())) }
        }
        return out
    }

    /** The parts of a `readelf -hlSW --dyn-syms -d -x .rodata` listing the tests compare with. */
    private class ReadElf(text: String) {
        data class Sec(val name: String, val addr: Long, val offset: Long, val size: Long)
        data class Sym(val value: Long, val size: Long, val type: String, val ndx: String, val name: String)

        val entry = Regex("Entry point address:\\s+0x([0-9a-f]+)").find(text)!!.groupValues[1].toLong(16)
        val shnum = Regex("Number of section headers:\\s+(\\d+)").find(text)!!.groupValues[1].toInt()
        val phnum = Regex("Number of program headers:\\s+(\\d+)").find(text)!!.groupValues[1].toInt()
        /** Sections after the NULL one. */
        val sections = Regex("\\[\\s*[1-9]\\d*] (\\S+)\\s+\\S+\\s+([0-9a-f]+) ([0-9a-f]+) ([0-9a-f]+)").findAll(text)
            .map { Sec(it.groupValues[1], it.groupValues[2].toLong(16), it.groupValues[3].toLong(16), it.groupValues[4].toLong(16)) }.toList()
        /** Named dynamic symbols, without section symbols, names stripped of their @version. */
        val named = Regex("^\\s+\\d+: ([0-9a-f]+)\\s+(\\d+) (\\w+)\\s+\\w+\\s+\\w+\\s+(\\w+) ([^@\\s]+)", RegexOption.MULTILINE).findAll(text)
            .filter { it.groupValues[3] != "SECTION" }
            .map { Sym(it.groupValues[1].toLong(16), it.groupValues[2].toLong(), it.groupValues[3], it.groupValues[4], it.groupValues[5]) }.toList()
        val needed = Regex("Shared library: \\[(.+)]").findAll(text).map { it.groupValues[1] }.toList()
        /** The .rodata bytes as one lower-case hex string. */
        val rodataHex = Regex("^  0x[0-9a-f]+ ((?:[0-9a-f]{2,8} ){1,4})", RegexOption.MULTILINE)
            .findAll(text.substringAfter("Hex dump of section '.rodata':")).joinToString("") { it.groupValues[1].replace(" ", "") }

        fun section(name: String) = sections.first { it.name == name }
    }

    companion object {
        /** Each analysis tool with the arguments it needs past workspaceId. */
        private val ANALYSIS_TOOLS: Map<String, Array<Pair<String, Any>>> = linkedMapOf(
            "analyze_elf" to arrayOf(), "read_stats" to arrayOf(), "analysis_report" to arrayOf(),
            "analyze_functions" to arrayOf(), "analyze_crypto" to arrayOf(), "search_strings" to arrayOf(),
            "analyze_cfg" to arrayOf("locator" to "bun_add"), "analyze_xrefs" to arrayOf("locator" to "bun_add"),
            "analyze_esil" to arrayOf("locator" to "bun_add"), "read_disasm" to arrayOf("locator" to "bun_add"),
            "read_hexdump" to arrayOf("locator" to ".text"), "search_bytes" to arrayOf("pattern" to "7f45"),
        )
    }
}
