package com.quanebex.bunservice.unidbg

import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ElfParser
import com.quanebex.bunservice.tools.ToolRegistry
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONArray
import org.json.JSONObject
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
 * The emulation tools through ToolRegistry.executeTool, as the server calls them, on
 * src/test/resources/unidbg/libemutest.so (arm64, built from emutest.c beside it). The emulator
 * is unidbg on its unicorn backend; app_config switches it on or off as a user would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EmulationToolsTest {

    @get:Rule val tmp = TemporaryFolder()

    private val registry by lazy { ToolRegistry(RuntimeEnvironment.getApplication()) }

    @Test fun emulateCallReturnsSumComputedByEmulator() {
        val ws = openWithEmulation()
        assertEquals(5, json(ok("emulate_call", "workspaceId" to ws, "symbolName" to "add", "args" to "[2,3]")).getInt("returnInt"))
        assertEquals(93, json(ok("emulate_call", "workspaceId" to ws, "symbolName" to "add", "args" to "[-7,100]")).getInt("returnInt"))
    }

    @Test fun emulateCallRunsEditSessionBytes() {
        val ws = openWithEmulation()
        val es = Json.parseToJsonElement(ok("session_open", "workspaceId" to ws).substringAfter("--- METADATA ---\n"))
            .jsonObject["editSessionId"]!!.jsonPrimitive.content
        // add's `add w0, w0, w1` (0b010000) patched to `sub w0, w0, w1` (4b010000).
        ok("edit_hex", "workspaceId" to ws, "editSessionId" to es, "address" to "0x23c", "hex" to "0000014b")
        assertEquals(7, json(ok("emulate_call", "workspaceId" to ws, "editSessionId" to es, "symbolName" to "add", "args" to "[10,3]")).getInt("returnInt"))
        assertEquals(13, json(ok("emulate_call", "workspaceId" to ws, "symbolName" to "add", "args" to "[10,3]")).getInt("returnInt"))
    }

    @Test fun sessionReadsFilledBufferStopsAtBreakpointAndCloses() {
        val ws = openWithEmulation()
        val sid = json(ok("unidbg_session", "action" to "open", "workspaceId" to ws)).getString("emulatorSessionId")

        // fill_buffer writes 'A'..'P' into a 16-byte buffer the session allocates for argument 0.
        val fill = json(ok("unidbg_session", "action" to "call", "emulatorSessionId" to sid, "symbolName" to "fill_buffer",
            "args" to """[{"alloc":16},16,65]"""))
        assertEquals(16, fill.getInt("returnInt"))
        val buf = fill.getJSONArray("allocations").getJSONObject(0).getString("address")
        val read = json(ok("unidbg_memory", "action" to "read", "emulatorSessionId" to sid, "addr" to buf, "size" to 16))
        assertEquals("ABCDEFGHIJKLMNOP".toByteArray().joinToString("") { "%02x".format(it) }, read.getString("hex"))

        val bp = json(ok("unidbg_debug", "action" to "breakpoint_add", "emulatorSessionId" to sid, "addr" to "add")).getString("address")
        val stopped = json(ok("unidbg_session", "action" to "call", "emulatorSessionId" to sid, "symbolName" to "add", "args" to "[1,2]"))
        assertTrue(stopped.toString(), stopped.getBoolean("stopped"))
        assertEquals("breakpoint", stopped.getString("reason"))
        assertEquals(bp, stopped.getString("pc"))
        // One step runs `add w0, w0, w1`, which leaves the sum in x0.
        val step = json(ok("unidbg_debug", "action" to "single_step", "emulatorSessionId" to sid, "count" to 1))
        assertEquals("0x3", step.getJSONObject("registers").getString("x0"))

        assertTrue(json(ok("unidbg_session", "action" to "close", "emulatorSessionId" to sid)).getBoolean("closed"))
        assertFalse(json(ok("unidbg_session", "action" to "list")).toString().contains(sid))
    }

    @Test fun unidbgBatchRunsCallsInOneEmulator() {
        val ws = openWithEmulation()
        val batch = json(ok("unidbg_batch", "workspaceId" to ws, "calls" to JSONArray()
            .put(JSONObject().put("symbolName", "add").put("args", JSONArray().put(40).put(2)))
            .put(JSONObject().put("symbolName", "fill_buffer").put("args", JSONArray().put(JSONObject().put("alloc", 4)).put(4).put(48)))
            .put(JSONObject().put("action", "dump").put("addr", "emu_marker").put("size", 10))))
        assertTrue(batch.toString(), batch.getBoolean("ok"))
        val results = batch.getJSONArray("results")
        assertEquals(42, results.getJSONObject(0).getInt("returnInt"))
        assertEquals(4, results.getJSONObject(1).getInt("returnInt"))
        assertEquals("EMU-MARKER", String(hex(results.getJSONObject(2).getString("hex"))))
    }

    @Test fun emulateDumpReadsRegionOfLoadedModule() {
        val ws = openWithEmulation()
        val base = json(ok("emulate_call", "workspaceId" to ws, "symbolName" to "add", "args" to "[0,0]"))
            .getJSONObject("module").getString("base").removePrefix("0x").toLong(16)
        val marker = ElfParser(lib()).dynamicSymbols.first { it.name == "emu_marker" }
        val dump = json(ok("emulate_dump", "workspaceId" to ws, "addr" to "0x%x".format(base + marker.value), "size" to 21))
        assertEquals("EMU-MARKER-0123456789", String(hex(dump.getString("hex"))))
    }

    @Test fun unidbgApiReportsStatusAndCalls() {
        val ws = openWithEmulation()
        val status = json(ok("unidbg_api", "action" to "status"))
        assertTrue(status.toString(), status.getBoolean("available") && status.getString("loadStatus") == "loaded")
        assertEquals(42, json(ok("unidbg_api", "action" to "call", "workspaceId" to ws, "symbolName" to "add", "args" to "[40,2]")).getInt("returnInt"))
    }

    @Test fun systemControlAndMetaInfoFollowEmulationSetting() {
        setEmulation(true)
        fun emulation(tool: String, action: String) =
            json(ok(tool, "action" to action)).getJSONObject("nativeBackends").getJSONObject("emulation").getBoolean("available")
        assertTrue(emulation("system_control", "status") && emulation("meta_info", "health"))
        setEmulation(false)
        assertFalse(emulation("system_control", "status") || emulation("meta_info", "health"))
    }

    @Test fun unknownSymbolGivesEngineErrors() {
        val ws = openWithEmulation()
        // With the emulator the dispatcher's code comes back as the tool's text.
        val emulated = json(ok("emulate_call", "workspaceId" to ws, "symbolName" to "no_such_fn"))
        assertEquals("SYMBOL_NOT_FOUND", emulated.getString("error"))
        // Without it, emulate_call's fallback looks the symbol up itself.
        setEmulation(false)
        val fallback = call("emulate_call", "workspaceId" to ws, "symbolName" to "no_such_fn")
        assertTrue(fallback.isError)
        assertTrue(fallback.text, fallback.text.startsWith("符号不存在: no_such_fn"))
    }

    @Test fun emulationSwitchedOffGivesEngineErrors() {
        val ws = openWithEmulation()
        setEmulation(false)
        val session = call("unidbg_session", "action" to "open", "workspaceId" to ws)
        assertTrue(session.isError)
        assertTrue(session.text, session.text.startsWith("EMULATOR_UNAVAILABLE"))
        assertTrue(call("unidbg_batch", "workspaceId" to ws, "calls" to "[]").text.startsWith("EMULATOR_UNAVAILABLE"))
        // emulate_dump falls back to reading the file through its LOAD segments.
        assertTrue(ok("emulate_dump", "workspaceId" to ws, "addr" to "0x0", "size" to 4).contains("file-offset fallback"))
    }

    // ── helpers ──

    private fun openWithEmulation(): String {
        setEmulation(true)
        val text = ok("so_open", "path" to lib().path)
        return Json.parseToJsonElement(text.substringAfter("--- METADATA ---\n")).jsonObject["workspaceId"]!!.jsonPrimitive.content
    }

    private fun setEmulation(on: Boolean) {
        val r = runBlocking {
            registry.executeTool("app_config", buildJsonObject {
                put("action", kotlinx.serialization.json.JsonPrimitive("set"))
                put("config", kotlinx.serialization.json.JsonPrimitive("""{"emulationEnabled":$on}"""))
            }, AppSettings())
        }
        assertTrue(r.text, JSONObject(r.text).getBoolean("ok"))
    }

    private fun call(name: String, vararg args: Pair<String, Any>): McpToolResult = runBlocking {
        registry.executeTool(name, JsonObject(args.associate { (k, v) -> k to element(v) }))
    }

    private fun element(v: Any): JsonElement = when (v) {
        is Int -> kotlinx.serialization.json.JsonPrimitive(v)
        is JSONArray, is JSONObject -> Json.parseToJsonElement(v.toString())
        is String -> if (v.startsWith("[")) Json.parseToJsonElement(v) else kotlinx.serialization.json.JsonPrimitive(v)
        else -> kotlinx.serialization.json.JsonPrimitive(v.toString())
    }

    private fun ok(name: String, vararg args: Pair<String, Any>): String =
        call(name, *args).also { assertFalse("$name: ${it.text}", it.isError) }.text

    private fun json(text: String) = JSONObject(text)

    private val McpToolResult.text: String get() = content.first().text!!

    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    private fun lib(): File = File(tmp.root, "libemutest.so").also {
        if (!it.exists()) File(javaClass.getResource("/unidbg/libemutest.so")!!.toURI()).copyTo(it)
    }
}
