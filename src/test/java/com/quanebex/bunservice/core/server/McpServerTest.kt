package com.quanebex.bunservice.core.server

import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.log.LogPeriod
import com.quanebex.bunservice.core.log.ToolCallLogger
import com.quanebex.bunservice.engine.ToolEngine
import com.quanebex.bunservice.tools.ToolRegistry
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The MCP server as the app runs it: ServerManager builds McpServer from AppSettings around the
 * Application's ToolRegistry (as McpService does), and a plain HTTP client talks to it on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class McpServerTest {

    private val token = "s3cret-token"
    private lateinit var registry: ToolRegistry
    private lateinit var manager: ServerManager
    private lateinit var settings: AppSettings
    private var port = 0

    @Before
    fun startServer() {
        port = ServerSocket(0).use { it.localPort }
        settings = AppSettings(port = port, authEnabled = true, bearerToken = token, maxRequestKb = 1)
        registry = (RuntimeEnvironment.getApplication() as BunApp).toolRegistry
        manager = ServerManager(registry)
        assertEquals("http://127.0.0.1:$port/mcp", manager.start(settings))
    }

    @After
    fun stopServer() = manager.stop()

    private class Reply(val status: Int, val type: String, val body: String) {
        val json: JsonElement get() = Json.parseToJsonElement(body)
        val obj: JsonObject get() = json.jsonObject
    }

    private fun http(
        method: String,
        path: String,
        body: String? = null,
        auth: String? = "Bearer $token",
        accept: String = "application/json",
    ): Reply {
        val conn = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = 5_000
        conn.readTimeout = 30_000
        conn.setRequestProperty("Accept", accept)
        if (auth != null) conn.setRequestProperty("Authorization", auth)
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        val status = conn.responseCode
        val text = (if (status >= 400) conn.errorStream else conn.inputStream).use { it.readBytes().decodeToString() }
        return Reply(status, conn.contentType.orEmpty(), text).also { conn.disconnect() }
    }

    private fun rpc(body: String, path: String = "/mcp") = http("POST", path, body)

    private fun callTool(name: String, args: String, id: Int = 1): JsonObject =
        rpc("""{"jsonrpc":"2.0","id":$id,"method":"tools/call","params":{"name":"$name","arguments":$args}}""")
            .obj["result"]!!.jsonObject

    private fun JsonObject.text() = this["content"]!!.jsonArray[0].jsonObject["text"]!!.jsonPrimitive.content
    private fun JsonObject.isError() = this["isError"]?.jsonPrimitive?.content == "true"
    private fun JsonObject.errorCode() = this["error"]!!.jsonObject["code"]!!.jsonPrimitive.int

    @Test
    fun methodsBatchAndSseWrap() {
        val init = rpc("""{"jsonrpc":"2.0","id":"a1","method":"initialize","params":{}}""").obj
        assertEquals("2.0", init["jsonrpc"]!!.jsonPrimitive.content)
        assertEquals("a1", init["id"]!!.jsonPrimitive.content)
        assertTrue("serverInfo" in init["result"]!!.jsonObject)
        assertTrue("_meta" in init["result"]!!.jsonObject)

        // A notification has no id and gets no JSON-RPC reply, only an empty 202.
        val note = rpc("""{"jsonrpc":"2.0","method":"notifications/initialized"}""")
        assertEquals(202, note.status)
        assertEquals("", note.body)

        assertEquals("true", rpc("""{"jsonrpc":"2.0","id":2,"method":"ping"}""", "/rpc")
            .obj["result"]!!.jsonObject["ok"]!!.jsonPrimitive.content)

        val tools = rpc("""{"jsonrpc":"2.0","id":3,"method":"tools/list"}""").obj["result"]!!.jsonObject["tools"]!!.jsonArray
        val names = tools.map { it.jsonObject["name"]!!.jsonPrimitive.content }
        assertTrue(names.containsAll(listOf("echo", "ls", "meta_info")))
        assertTrue(tools.all { "inputSchema" in it.jsonObject })

        assertEquals("hello", callTool("echo", """{"message":"hello"}""").text())

        assertEquals(JsonArray(emptyList()), rpc("""{"jsonrpc":"2.0","id":5,"method":"resources/list"}""")
            .obj["result"]!!.jsonObject["resources"])
        assertEquals(JsonArray(emptyList()), rpc("""{"jsonrpc":"2.0","id":6,"method":"prompts/list"}""")
            .obj["result"]!!.jsonObject["prompts"])
        assertEquals(-32601, rpc("""{"jsonrpc":"2.0","id":7,"method":"nope"}""").obj.errorCode())

        // A batch answers each element in order; a bad element gets -32600 without failing the rest.
        val batch = rpc("""[{"jsonrpc":"2.0","id":1,"method":"ping"},{"jsonrpc":"2.0","id":2,"method":"ping","params":[1]}]""", "/messages").json.jsonArray
        assertEquals(2, batch.size)
        assertEquals(1, batch[0].jsonObject["id"]!!.jsonPrimitive.int)
        assertEquals(-32600, batch[1].jsonObject.errorCode())

        // Streaming clients get the same answer as one SSE message event.
        val sse = http("POST", "/mcp", """{"jsonrpc":"2.0","id":9,"method":"ping"}""", accept = "application/json, text/event-stream")
        assertTrue(sse.type.startsWith("text/event-stream"))
        assertTrue(sse.body.startsWith("event: message\ndata: {"))
        assertEquals(9, Json.parseToJsonElement(sse.body.substringAfter("data: ").trim()).jsonObject["id"]!!.jsonPrimitive.int)
    }

    @Test
    fun discoveryRoutes() {
        for (path in listOf("/", "/.well-known/mcp")) {
            val r = http("GET", path, auth = null)
            assertEquals(200, r.status)
            assertEquals("/mcp", r.obj["endpoint"]!!.jsonPrimitive.content)
        }
        assertEquals("true", http("GET", "/health", auth = null).obj["ok"]!!.jsonPrimitive.content)
        assertEquals("/sse", http("GET", "/mcp").obj["sseEndpoint"]!!.jsonPrimitive.content)
        for (path in listOf("/mcp", "/sse")) {
            val hello = http("GET", path, accept = "text/event-stream")
            assertTrue(hello.type.startsWith("text/event-stream"))
            assertTrue(hello.body.startsWith("event: endpoint\ndata: {\"uri\":\"/messages\""))
        }
    }

    @Test
    fun authSizeAndMalformedBodies() {
        val ping = """{"jsonrpc":"2.0","id":1,"method":"ping"}"""
        val wrong = http("POST", "/mcp", ping, auth = "Bearer wrong")
        assertEquals(401, wrong.status)
        assertEquals(-32001, wrong.obj.errorCode())
        assertEquals(401, http("GET", "/sse", auth = null).status)
        // The token may also come in the query string.
        assertEquals(200, http("POST", "/mcp?token=$token", ping, auth = null).status)

        val big = """{"jsonrpc":"2.0","id":1,"method":"ping","params":{"pad":"${"x".repeat(2048)}"}}"""
        val tooLarge = rpc(big)
        assertEquals(413, tooLarge.status)
        assertEquals(-32002, tooLarge.obj.errorCode())

        assertEquals(-32700, rpc("{not json").obj.errorCode())
        assertEquals(-32600, rpc("[]").obj.errorCode())
        assertEquals(-32600, rpc("""{"id":1,"method":"ping"}""").obj.errorCode())
    }

    @Test
    fun toolPolicyDisabledRateLimitTruncationAndLog() = runBlocking<Unit> {
        manager.updateSettings(settings.copy(disabledTools = "device_info, ls", toolCallRateLimitPerMin = 2, toolResultMaxChars = 5))

        val disabled = callTool("device_info", "{}")
        assertTrue(disabled.isError())
        assertTrue(disabled.text().contains("disabled"))

        assertFalse(callTool("readme", "{}").isError())
        assertFalse(callTool("readme", "{}").isError())
        val limited = callTool("readme", "{}")
        assertTrue(limited.isError())
        assertTrue(limited.text().contains("rate limit"))

        val app = RuntimeEnvironment.getApplication()
        val logged = ToolCallLogger.readLogs(app, LogPeriod.TODAY).size
        assertTrue(callTool("echo", """{"message":"0123456789"}""").text().startsWith("01234\n\n[truncated: 10 chars"))
        assertEquals(logged + 1, ToolCallLogger.readLogs(app, LogPeriod.TODAY).size)
    }

    @Test
    fun heavyToolGateAnswersBusyWhileThePermitsAreHeld() = runBlocking<Unit> {
        manager.updateSettings(settings.copy(maxConcurrentTools = 1))
        // A heavy tool that keeps its permit until the test lets it go.
        val entered = CompletableDeferred<Unit>()
        val release = CompletableDeferred<Unit>()
        registry.registerEngine("hold_heavy", object : ToolEngine {
            override val tool = McpTool("hold_heavy", "holds a heavy permit", JsonObject(emptyMap()))
            override val heavy = true
            override suspend fun execute(arguments: JsonObject?): McpToolResult {
                entered.complete(Unit)
                release.await()
                return McpToolResult(content = listOf(McpContent("text", "done")))
            }
        })
        try {
            val holder = async(Dispatchers.IO) { callTool("hold_heavy", "{}") }
            withTimeout(10_000) { entered.await() }
            val busy = callTool("so_open", "{}")
            assertTrue(busy.isError())
            assertTrue(busy.text(), busy.text().startsWith("SERVER_BUSY"))
            release.complete(Unit)
            assertEquals("done", holder.await().text())
        } finally {
            release.complete(Unit)
            registry.unregisterEngine("hold_heavy")
        }
    }

    @Test
    fun metaInfoBatchOfTwoStepsAndStats() {
        callTool("meta_info", """{"action":"stats","reset":true}""")
        val result = callTool("meta_info", """{"action":"batch","steps":[
            {"tool":"echo","arguments":{"message":"one"}},
            {"tool":"echo","arguments":{"message":"two"}}]}""")
        assertFalse(result.isError())
        val batch = Json.parseToJsonElement(result.text()).jsonObject
        assertEquals("true", batch["ok"]!!.jsonPrimitive.content)
        val steps = batch["results"]!!.jsonArray.map { it.jsonObject }
        assertEquals(listOf("one", "two"), steps.map { it.text() })

        // The registry counted both steps, and meta_info reads the counts back.
        val stats = Json.parseToJsonElement(callTool("meta_info", """{"action":"stats"}""").text()).jsonObject
        assertEquals(2L, stats["tools"]!!.jsonObject["echo"]!!.jsonObject["calls"]!!.jsonPrimitive.long)
    }
}
