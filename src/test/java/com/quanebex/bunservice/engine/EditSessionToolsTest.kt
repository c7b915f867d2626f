package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import com.quanebex.bunservice.tools.ToolRegistry
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Patch sessions on libbun64.so (src/test/resources/elf), driven through ToolRegistry.executeTool
 * with settings as the server passes them. The patch goes into .rodata (file offset 0x420, 0x56
 * bytes per libbun64.readelf.txt).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EditSessionToolsTest {

    @get:Rule val tmp = TemporaryFolder()

    private val registry by lazy { ToolRegistry(RuntimeEnvironment.getApplication()) }
    private var settings = AppSettings()
    private var savedHome: String? = null

    private lateinit var lib: File
    private lateinit var original: ByteArray
    private lateinit var ws: String
    private lateinit var es: String
    private lateinit var copy: File

    @Before fun setUp() {
        // Session copies, outputs and audits go under "~", kept inside this test's folder.
        savedHome = FileUtils.homeDir
        FileUtils.homeDir = tmp.newFolder("home").path
        lib = File(tmp.root, "libbun64.so").also { File(javaClass.getResource("/elf/libbun64.so")!!.toURI()).copyTo(it) }
        original = lib.readBytes()
        ws = meta(ok("so_open", "path" to lib.path))["workspaceId"]!!.jsonPrimitive.content
        val m = meta(ok("session_open", "workspaceId" to ws))
        es = m["editSessionId"]!!.jsonPrimitive.content
        copy = File(FileUtils.expandPath("~"), "bunservice_sessions/" + m["copyFile"]!!.jsonPrimitive.content)
    }

    // The registry leaves the last settings on the manager; later classes call without settings.
    @After fun tearDown() { FileUtils.homeDir = savedHome; EditSessionManager.settings = AppSettings() }

    // ── one test per job ──

    @Test fun sessionOpenCopiesTheWorkspaceFile() {
        assertTrue(es.startsWith("es-"))
        assertArrayEquals(original, copy.readBytes())
    }

    @Test fun editHexPreviewsThenWrites() {
        val dry = meta(hex("0x424", "deadbeef", dryRun = true))
        assertEquals(hexOf(original.copyOfRange(0x424, 0x428)), dry["oldHex"]!!.jsonPrimitive.content)
        assertEquals("de ad be ef", dry["newHex"]!!.jsonPrimitive.content)
        assertArrayEquals(original, copy.readBytes())
        // An address goes through the second PT_LOAD: VA 0x1fd8 lies at file offset 0xfd8.
        val byVa = meta(ok("edit_hex", "workspaceId" to ws, "editSessionId" to es, "address" to "0x1fd8", "hex" to "00", "dryRun" to true))
        assertEquals(0xfd8L, byVa["fileOffset"]!!.jsonPrimitive.long)

        hex("0x424", "de ad be ef")
        assertEquals(listOf(0x424 until 0x428), diff(original, copy.readBytes()))
    }

    @Test fun historySnapshotUndoRedoCheck() {
        hex("0x424", "deadbeef")
        assertTrue(ok("session_history", "editSessionId" to es, "action" to "snapshot", "label" to "s1").contains("标签: 's1'"))
        hex("0x430", "ffffffff")
        ok("session_history", "editSessionId" to es, "action" to "undo")
        assertEquals(listOf(0x424 until 0x428), diff(original, copy.readBytes()))
        ok("session_history", "editSessionId" to es, "action" to "redo")
        assertEquals(2, diff(original, copy.readBytes()).size)
        val check = ok("session_history", "editSessionId" to es, "action" to "check")
        assertTrue(check, check.contains("状态: ok") && check.contains("声明 patches: 2") && check.contains("0x00000424 (4B)"))
    }

    @Test fun historyRollbackAndReset() {
        hex("0x424", "deadbeef")
        ok("session_history", "editSessionId" to es, "action" to "snapshot", "label" to "s1")
        hex("0x430", "ffffffff")
        ok("session_history", "editSessionId" to es, "action" to "rollback", "snapshotIndex" to 0)
        assertEquals(listOf(0x424 until 0x428), diff(original, copy.readBytes()))
        ok("session_history", "editSessionId" to es, "action" to "reset")
        assertArrayEquals(original, copy.readBytes())
        assertTrue(ok("session_audit", "editSessionId" to es).contains("快照数: 0"))
    }

    @Test fun editAsmWritesInstructionIntoFunction() {
        // bun_add sits at VA 0x3c0, which the first PT_LOAD maps to the same file offset.
        ok("edit_asm", "workspaceId" to ws, "editSessionId" to es, "locator" to "bun_add",
            "edits" to JsonArray(listOf(args("instructionOffset" to 4, "asm" to "NOP"))))
        assertEquals(listOf(0x3c4 until 0x3c8), diff(original, copy.readBytes()))
        assertEquals("1f 20 03 d5", hexOf(copy.readBytes().copyOfRange(0x3c4, 0x3c8)))
    }

    @Test fun editSymbolRenamesInDynstr() {
        val at = String(original, Charsets.ISO_8859_1).indexOf("\u0000bun_greet\u0000") + 1
        ok("edit_symbol", "workspaceId" to ws, "editSessionId" to es,
            "edits" to JsonArray(listOf(args("oldName" to "bun_greet", "newName" to "bun_hi"))))
        assertEquals("bun_hi\u0000\u0000\u0000", String(copy.readBytes(), at, 9, Charsets.ISO_8859_1))
    }

    @Test fun editFixSectionsSeesIntactHeaders() {
        // libbun64.readelf.txt: "Number of section headers: 19".
        assertTrue(ok("edit_fix_sections", "workspaceId" to ws, "editSessionId" to es).contains("节区头已存在（19 个节区）"))
    }

    @Test fun auditPersistsAndLists() {
        hex("0x424", "deadbeef")
        val path = ok("session_audit", "editSessionId" to es, "action" to "persist").substringAfter("审计已持久化: ").substringBefore(" (")
        val audit = Json.parseToJsonElement(File(path).readText()).jsonObject
        assertEquals("de ad be ef", audit["patches"]!!.jsonArray[0].jsonObject["newHex"]!!.jsonPrimitive.content)
        assertTrue(ok("session_audit", "editSessionId" to es, "action" to "list").contains(File(path).name))
        assertTrue(ok("session_audit", "editSessionId" to es, "action" to "load", "file" to path).contains("\"editSessionId\": \"$es\""))
        // Only files in the audit folder load
        assertTrue(call("session_audit", "editSessionId" to es, "action" to "load", "file" to lib.path).isError)
    }

    @Test fun buildOutputDiffersExactlyAtThePatchAndDiffSoSeesIt() {
        hex("0x424", "deadbeef")
        val out = File(output(ok("build_so", "editSessionId" to es, "outputName" to "libbun64.patched.so")))
        assertEquals(listOf(0x424 until 0x428), diff(original, out.readBytes()))
        assertTrue(File(out.parentFile, "${out.name}.report.json").exists())

        val wsB = meta(ok("so_open", "path" to out.path))["workspaceId"]!!.jsonPrimitive.content
        val d = ok("diff_so", "workspaceId" to ws, "workspaceIdB" to wsB)
        assertTrue(d, d.contains("差异 ranges: 1") && d.contains("0x00000424 (4 B): ${hexOf(original.copyOfRange(0x424, 0x428))} → de ad be ef"))
    }

    @Test fun buildSoVariantsWriteEachOutputAndOptionalReport() {
        hex("0x424", "deadbeef")
        ok("build_so", "editSessionId" to es, "outputs" to JsonArray(listOf(
            args("outputName" to "v1.so"), args("outputName" to "v2.so", "writeReport" to false))))
        val dir = File(FileUtils.expandPath("~"), "bunservice_sessions")
        for (name in listOf("v1.so", "v2.so")) assertEquals(listOf(0x424 until 0x428), diff(original, File(dir, name).readBytes()))
        assertTrue(File(dir, "v1.so.report.json").exists())
        assertFalse(File(dir, "v2.so.report.json").exists())
    }

    @Test fun patchPastTheEndAndUnknownSessionAreRefused() {
        val end = "0x%x".format(original.size - 2)
        val past = call("edit_hex", "workspaceId" to ws, "editSessionId" to es, "offset" to end, "hex" to "01020304")
        assertTrue(past.isError && past.text.contains("OFFSET_OUT_OF_RANGE"))
        val unknown = call("edit_hex", "workspaceId" to ws, "editSessionId" to "es-unknown", "offset" to "0x424", "hex" to "00")
        assertTrue(unknown.isError && unknown.text.contains("编辑会话不存在"))
        assertArrayEquals(original, copy.readBytes())
    }

    // ── rules ──

    @Test fun withoutStrictValidationAPatchIsCutAtTheEnd() {
        settings = AppSettings(editStrictValidation = false)
        hex("0x%x".format(original.size - 2), "01020304")
        val bytes = copy.readBytes()
        assertEquals(original.size, bytes.size)
        assertArrayEquals(byteArrayOf(1, 2), bytes.copyOfRange(original.size - 2, original.size))
    }

    @Test fun failedTransactionalBatchRollsBackBySnapshotId() {
        val step = { offset: String -> buildJsonObject {
            put("tool", JsonPrimitive("edit_hex"))
            put("arguments", args("workspaceId" to ws, "editSessionId" to es, "offset" to offset, "hex" to "deadbeef"))
        } }
        val r = Json.parseToJsonElement(ok("meta_info", "action" to "batch", "transactional" to true,
            "steps" to JsonArray(listOf(step("0x424"), step("0x%x".format(original.size)))))).jsonObject
        assertTrue(r.toString(), r["rolledBack"]!!.jsonPrimitive.boolean)
        assertArrayEquals(original, copy.readBytes())
        // The batch's own snapshot is released afterwards.
        assertTrue(ok("session_audit", "editSessionId" to es).contains("快照数: 0"))
    }

    @Test fun conflictStrategiesRenameOverwriteSkip() {
        hex("0x424", "deadbeef")
        val first = output(ok("build_so", "editSessionId" to es, "outputName" to "x.patched.so"))
        val renamed = output(ok("build_so", "editSessionId" to es, "outputName" to "x.patched.so"))
        assertEquals("x.patched-1.so", File(renamed).name)
        assertEquals(first, output(ok("build_so", "editSessionId" to es, "outputName" to "x.patched.so", "conflictStrategy" to "overwrite")))
        hex("0x430", "ffffffff")
        output(ok("build_so", "editSessionId" to es, "outputName" to "x.patched.so", "conflictStrategy" to "skip"))
        assertEquals(1, diff(original, File(first).readBytes()).size)
    }

    @Test fun snapshotsBeyondMaxSnapshotsDropTheOldest() {
        settings = AppSettings(maxSnapshots = 2)
        for (label in listOf("a", "b", "c")) ok("session_history", "editSessionId" to es, "action" to "snapshot", "label" to label)
        val audit = ok("session_audit", "editSessionId" to es)
        assertTrue(audit, audit.contains("快照数: 2") && !audit.contains("'a'") && audit.contains("'b'") && audit.contains("'c'"))
    }

    // ── helpers ──

    private fun hex(offset: String, hex: String, dryRun: Boolean = false) =
        ok("edit_hex", "workspaceId" to ws, "editSessionId" to es, "offset" to offset, "hex" to hex, "dryRun" to dryRun)

    private fun args(vararg args: Pair<String, Any>) = JsonObject(args.associate { (k, v) ->
        k to when (v) { is JsonElement -> v; is Boolean -> JsonPrimitive(v); is Int -> JsonPrimitive(v); else -> JsonPrimitive(v.toString()) }
    })

    private fun call(name: String, vararg a: Pair<String, Any>): McpToolResult = runBlocking {
        registry.executeTool(name, args(*a), settings)
    }

    private fun ok(name: String, vararg a: Pair<String, Any>): String =
        call(name, *a).also { assertFalse("$name: ${it.text}", it.isError) }.text

    private val McpToolResult.text: String get() = content.first().text!!

    private fun meta(text: String): JsonObject = Json.parseToJsonElement(text.substringAfter("--- METADATA ---\n")).jsonObject

    private fun output(buildText: String) = buildText.substringAfter("输出: ").substringBefore('\n')

    private fun hexOf(b: ByteArray) = b.joinToString(" ") { "%02x".format(it) }

    /** Differing byte ranges of two equally long arrays. */
    private fun diff(a: ByteArray, b: ByteArray): List<IntRange> {
        assertEquals(a.size, b.size)
        val out = mutableListOf<IntRange>()
        var i = 0
        while (i < a.size) {
            if (a[i] != b[i]) { val s = i; while (i < a.size && a[i] != b[i]) i++; out += s until i } else i++
        }
        return out
    }
}
