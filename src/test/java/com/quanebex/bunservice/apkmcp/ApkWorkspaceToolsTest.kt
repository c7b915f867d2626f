package com.quanebex.bunservice.apkmcp

import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.dexmodule.DemoApk
import com.quanebex.bunservice.tools.ToolRegistry
import java.io.File
import kotlinx.coroutines.runBlocking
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
 * The mt_apk_* workspace tools through ToolRegistry.executeTool, on a workspace opened over the
 * demo APK built by [DemoApk].
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ApkWorkspaceToolsTest {

    @get:Rule val tmp = TemporaryFolder()

    private val registry by lazy { ToolRegistry(RuntimeEnvironment.getApplication()) }
    private lateinit var apk: File
    private lateinit var opened: String
    private lateinit var ws: String

    @Before fun open() {
        apk = DemoApk.copyTo(tmp.root)
        opened = ok("mt_apk_open", "path" to apk)
        ws = Regex("工作区: (apk-ws-[0-9a-f]+)").find(opened)!!.groupValues[1]
    }

    // The registry is process-wide; an open workspace would keep its zip open after the test.
    @After fun close() {
        ApkWorkspaceRegistry.close(ws)
    }

    @Test fun openSummarisesTheApkAndCloseEndsTheWorkspace() {
        assertTrue(opened, opened.contains("包名: ${DemoApk.PACKAGE}") && opened.contains("版本: 1.2 (3)"))
        assertTrue(opened, opened.contains("  - classes.dex") && opened.contains("android.permission.INTERNET"))
        assertTrue(opened, opened.contains("Activity: 1 个\n  - .MainActivity"))
        // Only device folders are scanned; this host has none of them.
        assertTrue(ok("mt_apk_list_available_apks").endsWith("共 0 个"))

        assertEquals("Closed workspace: $ws", ok("mt_apk_close", "workspaceId" to ws))
        assertEquals("Workspace not found: $ws", err("mt_apk_close", "workspaceId" to ws))
        assertEquals("Workspace not found or closed: $ws", err("mt_apk_list", "workspaceId" to ws))
    }

    @Test fun listShowsEntriesClassesAndResources() {
        val entries = ok("mt_apk_list", "workspaceId" to ws, "view" to "zip_entries")
        assertTrue(entries, entries.contains("assets/notes.txt") && entries.endsWith("共 5 个"))
        val classes = ok("mt_apk_list", "workspaceId" to ws, "view" to "dex_classes")
        assertTrue(classes, classes.contains("  Lcom/example/demo/Greeter;") && classes.contains("  Lcom/example/demo/MainActivity;"))
        // Entries are named by id; string values are indexes into the table's string pool.
        val table = ok("mt_apk_list", "workspaceId" to ws, "view" to "resource_table", "prefix" to "0x7f03")
        assertTrue(table, table.contains("  0x7f030000 = ") && table.contains("  0x7f030001 = ") && table.endsWith("共 2 个"))
    }

    @Test fun readsATextEntryTheManifestAResourceAndRawBytes() {
        assertEquals(DemoApk.NOTES + "\n", ok("mt_apk_read_text", "workspaceId" to ws, "locator" to "zip_entry:assets/notes.txt"))
        val manifest = ok("mt_apk_read_text", "workspaceId" to ws, "locator" to "axml:AndroidManifest.xml")
        assertTrue(manifest, manifest.contains(DemoApk.PACKAGE) && manifest.contains("android.intent.action.MAIN"))
        val cls = ok("mt_apk_read_text", "workspaceId" to ws, "locator" to "dex_class:Lcom/example/demo/Greeter;")
        assertTrue(cls, cls.contains("greet"))
        val layout = ok("mt_apk_read_text", "workspaceId" to ws, "locator" to "axml:res/layout/main.xml")
        assertTrue(layout, layout.contains("TextView"))
        val res = ok("mt_apk_read_resource", "workspaceId" to ws)
        assertTrue(res, res.startsWith("资源表 (3 项):") && res.contains("  0x7f020000 = ") && res.contains("  0x7f030001 = "))
        val bytes = ok("mt_apk_read_zip_bytes", "workspaceId" to ws, "locator" to "zip_entry:classes.dex", "maxBytes" to 16)
        assertTrue(bytes, bytes.contains("0000: 64 65 78 0a 30 33 35 00"))
    }

    @Test fun outlineAndCrossReferenceAClass() {
        val outline = ok("mt_apk_outline_class", "workspaceId" to ws, "locator" to "dex_class:Lcom/example/demo/Greeter;")
        assertTrue(outline, outline.contains("SECRET") && outline.contains("greet(Ljava/lang/String;)Ljava/lang/String;"))
        val xref = ok("mt_apk_xref_dex", "workspaceId" to ws,
            "locator" to "dex_method:Lcom/example/demo/Greeter;->greet(Ljava/lang/String;)Ljava/lang/String;")
        assertTrue(xref, xref.contains("Lcom/example/demo/MainActivity; -> onCreate") && xref.endsWith("共 1 个"))
    }

    @Test fun searchFindsAStringInTheDex() {
        val text = ok("mt_apk_search", "workspaceId" to ws, "target" to "dex_strings", "query" to "api.example")
        assertTrue(text, text.contains("[classes.dex] ${DemoApk.URL}") && text.endsWith("共 1 个"))
    }

    @Test fun missingFileAndNonApkGetTheToolsOwnErrors() {
        val missing = File(tmp.root, "missing.apk").path
        assertEquals("File not found: $missing", err("mt_apk_open", "path" to missing))
        val notes = File(tmp.root, "notes.txt").apply { writeText("x") }
        assertEquals("Not an APK file: ${notes.path}", err("mt_apk_open", "path" to notes))
        val text = File(tmp.root, "text.apk").apply { writeText("not a zip\n") }
        assertTrue(err("mt_apk_open", "path" to text).startsWith("Error: "))
    }

    private fun call(name: String, vararg args: Pair<String, Any>): McpToolResult = runBlocking {
        registry.executeTool(name, buildJsonObject {
            args.forEach { (k, v) ->
                when (v) { is Int -> put(k, v); is Boolean -> put(k, v); else -> put(k, JsonPrimitive(v.toString())) }
            }
        })
    }

    private fun ok(name: String, vararg args: Pair<String, Any>): String =
        call(name, *args).also { assertFalse("$name: ${it.text}", it.isError) }.text

    private fun err(name: String, vararg args: Pair<String, Any>): String =
        call(name, *args).also { assertTrue("$name: ${it.text}", it.isError) }.text

    private val McpToolResult.text: String get() = content.first().text!!
}
