package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.tools.ToolRegistry
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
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
 * The file tools (and the small utility tools beside them) through ToolRegistry.executeTool, in a
 * temporary folder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class FileToolsTest {

    @get:Rule val tmp = TemporaryFolder()

    private val registry by lazy { ToolRegistry(RuntimeEnvironment.getApplication()) }
    private lateinit var a: File

    @Before fun files() {
        a = File(tmp.root, "a.txt").apply { writeText(ORIGINAL) }
        File(tmp.root, "sub").mkdir()
        File(tmp.root, "sub/b.txt").writeText("b")
        File(tmp.root, ".hidden").writeText("h")
    }

    // cd changes process-wide state that other tests resolve through
    @After fun resetWorkDir() { FileUtils.workDir = null }

    // ── paths ──

    @Test fun cdMakesRelativePathsResolveUnderIt() {
        ok("cd", "path" to tmp.root.path)
        assertTrue(ok("read_lines", "path" to "sub/b.txt").startsWith("   0 | b"))
    }

    @Test fun tildeResolvesUnderAppStorage() {
        // The application gives the file tools their base at start; ~ lands in its storage.
        val home = RuntimeEnvironment.getApplication().filesDir
        File(home, "elf-home.txt").writeText("at home\n")
        assertTrue(ok("read_lines", "path" to "~/elf-home.txt").startsWith("   0 | at home"))
        assertEquals(File(home, "x").path, File(FileUtils.expandPath("x")).path)
    }

    // ── listing and reading ──

    @Test fun lsListsVisibleEntriesAndFilters() {
        val all = ok("ls", "path" to tmp.root.path, "long_format" to false).substringBefore("--- METADATA ---").lines()
        assertTrue(all.toString(), all.contains("sub") && all.contains("a.txt") && !all.contains(".hidden"))
        val txt = ok("ls", "path" to tmp.root.path, "long_format" to false, "pattern" to "*.txt")
        assertTrue(txt, txt.contains("a.txt") && !txt.lines().contains("sub"))
    }

    @Test fun treeShowsNestedFiles() {
        val text = ok("tree", "path" to tmp.root.path)
        assertTrue(text, text.contains("sub/") && text.contains("b.txt") && text.contains("a.txt") && !text.contains(".hidden"))
    }

    @Test fun readLinesReturnsRange() {
        val text = ok("read_lines", "path" to a.path, "start_line" to 1, "end_line" to 2)
        assertTrue(text, text.startsWith("   1 | beta\n   2 | gamma\n--- METADATA ---"))
        assertTrue(text.contains("\"总行数\":3"))
    }

    // ── writing, with backups ──

    @Test fun replaceLinesBacksUpAndRevertRestores() {
        ok("replace_lines", "path" to a.path, "start_line" to 1, "end_line" to 1, "new_content" to "BETA")
        assertTrue(a.readText(), a.readText().contains("BETA") && !a.readText().contains("beta"))
        assertEquals(ORIGINAL, File(a.path + ".bak").readText())
        ok("revert_to_backup", "path" to a.path)
        assertEquals(ORIGINAL, a.readText())
    }

    @Test fun replaceLinesKeepsOtherLinesAndTheirEnds() {
        // Mixed ends and no end on the last line: each untouched line is written back as it was.
        a.writeText("alpha 1\nbeta 2\r\ngamma three\ndelta 4")
        ok("replace_lines", "path" to a.path, "start_line" to 2, "end_line" to 2, "new_content" to "GAMMA three")
        assertEquals("alpha 1\nbeta 2\r\nGAMMA three\ndelta 4", a.readText())
    }

    @Test fun replaceLinesSkipsOnlyALastLineThatRepeatsTheNextOne() {
        a.writeText("alpha\nbeta\ngamma")
        ok("replace_lines", "path" to a.path, "start_line" to 2, "end_line" to 2, "new_content" to "GAMMA\nbeta")
        assertEquals("alpha\nbeta\nGAMMA\nbeta", a.readText())
        ok("replace_lines", "path" to a.path, "start_line" to 1, "end_line" to 1, "new_content" to "BETA\nGAMMA")
        assertEquals("alpha\nBETA\nGAMMA\nbeta", a.readText())
    }

    @Test fun replaceTextBacksUpAndRevertRestores() {
        val text = ok("replace_text", "path" to a.path, "old_text" to "beta", "new_text" to "delta")
        assertTrue(text, text.startsWith("替换完成，共替换 1"))
        assertEquals("alpha\ndelta\ngamma\n", a.readText())
        ok("revert_to_backup", "path" to a.path)
        assertEquals(ORIGINAL, a.readText())
    }

    @Test fun replaceTextRegexExpandsGroupsWithCountAndAFailedReplaceLeavesTheFile() {
        ok("replace_text", "path" to a.path, "old_text" to "(a)", "new_text" to "[$1]", "use_regex" to true, "count" to 1)
        assertEquals("[a]lpha\nbeta\ngamma\n", a.readText())
        // No group 5: the call fails, and the backup of the edit before is not put back over the file
        assertTrue(call("replace_text", "path" to a.path, "old_text" to "beta", "new_text" to "$5", "use_regex" to true).isError)
        assertEquals("[a]lpha\nbeta\ngamma\n", a.readText())
    }

    @Test fun batchWriteCreatesFilesAndBacksUpExisting() {
        val files = JsonArray(listOf(
            buildJsonObject { put("path", a.path); put("content", "rewritten") },
            buildJsonObject { put("path", File(tmp.root, "deep/x/c.txt").path); put("content", "new") },
        ))
        ok("batch_write", "files" to files)
        assertEquals("rewritten", a.readText())
        assertEquals("new", File(tmp.root, "deep/x/c.txt").readText())
        ok("revert_to_backup", "path" to a.path)
        assertEquals(ORIGINAL, a.readText())
    }

    @Test fun revertWithoutBackupFails() {
        val r = call("revert_to_backup", "path" to a.path)
        assertTrue(r.isError)
        assertEquals("没有找到备份文件 ${a.path}.bak", r.text)
    }

    @Test fun deletePreviewsThenRemovesTree() {
        val sub = File(tmp.root, "sub")
        ok("delete", "path" to sub.path, "recursive" to false)
        assertTrue(File(sub, "b.txt").exists())
        val preview = ok("delete", "path" to sub.path, "dry_run" to true)
        assertTrue(preview, preview.contains("[F]") && preview.contains(File(sub, "b.txt").absolutePath) && sub.exists())
        val done = ok("delete", "path" to sub.path)
        assertTrue(done, done.startsWith("删除完成：2 项"))
        assertFalse(sub.exists())
    }

    @Test fun deleteWithPatternRemovesOnlyMatchesAndKeepsThemInTrash() {
        val sub = File(tmp.root, "sub")
        File(sub, "deep").mkdir()
        File(sub, "deep/c.bak").writeText("c")
        val done = ok("delete", "path" to sub.path, "pattern" to "*.bak")
        assertTrue(done, done.startsWith("删除完成：1 项"))
        assertFalse(File(sub, "deep/c.bak").exists())
        assertTrue(File(sub, "b.txt").exists() && File(sub, "deep").isDirectory)
        assertEquals("c", File(tmp.root, ".trash/sub/deep/c.bak").readText())
    }

    @Test fun readmeDescribesFileTools() {
        val text = ok("readme")
        assertTrue(text.contains("revert_to_backup") && text.contains("replace_lines"))
    }

    // ── utility tools ──

    @Test fun deviceInfoReportsAndroidLevel() {
        val text = ok("device_info")
        assertTrue(text, text.contains("(API 35)") && text.contains("ABI: "))
    }

    @Test fun httpFetchReturnsStatusAndBody() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ping") { ex -> val b = "pong".toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
        server.start()
        try {
            assertEquals("Status: 200\n\npong", ok("http_fetch", "url" to "http://127.0.0.1:${server.address.port}/ping"))
        } finally { server.stop(0) }
    }

    // ── helpers ──

    private fun call(name: String, vararg args: Pair<String, Any>): McpToolResult = runBlocking {
        registry.executeTool(name, buildJsonObject {
            args.forEach { (k, v) ->
                when (v) { is Int -> put(k, v); is Boolean -> put(k, v); is JsonElement -> put(k, v); else -> put(k, JsonPrimitive(v.toString())) }
            }
        })
    }

    private fun ok(name: String, vararg args: Pair<String, Any>): String =
        call(name, *args).also { assertFalse("$name: ${it.content.first().text}", it.isError) }.content.first().text!!

    private val McpToolResult.text: String get() = content.first().text!!

    companion object {
        private const val ORIGINAL = "alpha\nbeta\ngamma\n"
    }
}
