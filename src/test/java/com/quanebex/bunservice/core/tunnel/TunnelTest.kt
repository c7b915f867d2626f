package com.quanebex.bunservice.core.tunnel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.service.McpService
import com.quanebex.bunservice.ui.AppViewModel
import com.stubs.bore.BoreServerStub
import java.io.Closeable
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import kotlin.concurrent.thread
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The tunnel as the app joins it: the view model (settings and server screens) or McpService starts
 * the server and the TunnelManager from the settings, BoreClient talks to the bore stand-in on
 * 127.0.0.1, and requests to the public port reach the app's MCP server.
 */
@RunWith(RobolectricTestRunner::class)
class TunnelTest {

    private val app get() = RuntimeEnvironment.getApplication() as BunApp
    private lateinit var stub: BoreServerStub
    private val secret = "tunnel-secret"
    private val viewModels = ViewModelStore()

    @Before
    fun startStub() {
        stub = BoreServerStub(0, secret, 200).apply { start() }
    }

    @After
    fun tearDown() {
        viewModels.clear()
        McpService.stop(app)
        stub.stop()
    }

    private fun settings(secret: String) = AppSettings(
        port = ServerSocket(0).use { it.localPort },
        tunnelEnabled = true,
        tunnelServerHost = "127.0.0.1",
        tunnelServerPort = stub.controlPort(),
        tunnelSecret = secret,
        tunnelReconnectDelayMs = 200,
    )

    private val manager get() = McpService.tunnelManager!!

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what; logs: ${McpService.tunnelManager?.logs?.value}",
                System.currentTimeMillis() < deadline)
            // The view model's coroutines run on the main looper, whose clock only moves when told.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    private fun connected(): TunnelState.Connected {
        waitFor("Connected") { manager.state.value is TunnelState.Connected }
        return manager.state.value as TunnelState.Connected
    }

    private fun post(url: String, body: String): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.connectTimeout = 5_000
        conn.readTimeout = 10_000
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(body.toByteArray()) }
        assertEquals(200, conn.responseCode)
        return conn.inputStream.use { it.readBytes().decodeToString() }.also { conn.disconnect() }
    }

    private suspend fun systemControl(action: String): JsonObject {
        val r = app.toolRegistry.executeTool("system_control", buildJsonObject { put("action", action) })
        return Json.parseToJsonElement(r.content.first().text!!).jsonObject
    }

    @Test
    fun tunnelEnabledFromSettingsConnectsForwardsCountsAndProbes() = runBlocking {
        // The settings and server screens act through the view model.
        val vm = ViewModelProvider(viewModels, AppViewModel.Factory)[AppViewModel::class.java]
        val port = ServerSocket(0).use { it.localPort }
        vm.updatePort(port)
        vm.updateTunnelServerHost("127.0.0.1")
        vm.updateTunnelServerPort(stub.controlPort())
        vm.updateTunnelSecret(secret)
        waitFor("settings stored") {
            vm.settings.value.let { it.port == port && it.tunnelServerPort == stub.controlPort() && it.tunnelSecret == secret }
        }
        vm.startServer()
        assertTrue(vm.serverStatus.value.running)
        vm.updateTunnelEnabled(true)
        val state = connected()
        assertTrue(state.publicUrl, state.publicUrl.startsWith("tcp://127.0.0.1:"))
        assertEquals("http://127.0.0.1:${state.assignedPort}/mcp", state.mcpUrl)
        waitFor("state on the server screen") { vm.serverStatus.value.tunnelState == state }

        val reply = post(state.mcpUrl, """{"jsonrpc":"2.0","id":1,"method":"tools/list"}""")
        assertTrue(reply, Json.parseToJsonElement(reply).jsonObject["result"] != null)
        assertTrue(stub.relayedConnections() >= 1)
        waitFor("stats") { manager.stats.value.totalConnections >= 1 }

        val stats = systemControl("tunnel_stats")["tunnel"]!!.jsonObject
        assertTrue(stats["totalConnections"]!!.jsonPrimitive.long >= 1)
        val probe = systemControl("probe")["probe"]!!.jsonObject
        assertEquals("true", probe["reachable"].toString())
        vm.probeTunnel()
        waitFor("probe on the server screen") { vm.serverStatus.value.probeResult != null }
        assertTrue(vm.serverStatus.value.probeResult!!, vm.serverStatus.value.probeResult!!.startsWith("公网可达"))
    }

    @Test
    fun wrongSecretIsRefused() {
        McpService.start(app, settings("not-the-secret"))
        waitFor("refusal in the log") { manager.logs.value.any { "invalid secret" in it } }
        assertTrue(manager.state.value !is TunnelState.Connected)
        assertEquals(0L, stub.relayedConnections())
    }

    @Test
    fun stubLossGivesReconnectingAndRestartReconnects() = Line(stub.controlPort()).use { line ->
        McpService.start(app, settings(secret).copy(tunnelServerPort = line.port))
        val first = connected()
        stub.stop()
        waitFor("Reconnecting") { manager.state.value is TunnelState.Reconnecting }
        // The stub comes back on a new port behind the line, so no port is bound a second time.
        stub = BoreServerStub(0, secret, 200).apply { start() }
        line.target = stub.controlPort()
        val again = connected()
        assertTrue(again.connectedAt > first.connectedAt)
    }
}

/**
 * The address the client knows, held by the test from start to end: each connection is relayed to
 * the stub listening on [target] (closed at once while none listens there). Re-binding the stub's
 * own port after a stop could fail whenever another socket took that port meanwhile.
 */
private class Line(@Volatile var target: Int) : Closeable {
    private val loopback = InetAddress.getLoopbackAddress()
    private val server = ServerSocket(0, 50, loopback)
    val port: Int get() = server.localPort

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val client = try { server.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { relay(client) }
            }
        }
    }

    private fun relay(client: Socket) {
        val upstream = try { Socket(loopback, target) } catch (e: IOException) { return client.close() }
        thread(isDaemon = true) { pipe(upstream, client) }
        pipe(client, upstream)
    }

    /** Either side's end ends both, as the client sees it when the stub goes away. */
    private fun pipe(from: Socket, to: Socket) {
        try { from.getInputStream().copyTo(to.getOutputStream()) } catch (e: IOException) { }
        from.close()
        to.close()
    }

    override fun close() = server.close()
}
