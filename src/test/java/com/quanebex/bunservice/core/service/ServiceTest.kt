package com.quanebex.bunservice.core.service

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.DocumentsContract
import android.view.MotionEvent
import android.widget.TextView
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.core.config.SettingsManager
import com.welverex.mcp.service.BootReceiver
import com.welverex.mcp.service.McpForegroundService
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

/**
 * The keep-alive service as the system drives it: START/STOP intents and the boot broadcast reach
 * McpForegroundService, which runs the server through McpService; a plain HTTP client checks it on
 * 127.0.0.1. Also the bubble, the documents provider and the system tools.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    private val app get() = RuntimeEnvironment.getApplication() as BunApp
    private var controller: ServiceController<McpForegroundService>? = null

    @After
    fun tearDown() {
        McpService.stop(app)
        controller?.destroy()
        ShadowSettings.setCanDrawOverlays(false)
    }

    /** Stores a free port and whether the user left the server running. */
    private fun storePort(running: Boolean = true): Int {
        val port = ServerSocket(0).use { it.localPort }
        runBlocking {
            SettingsManager(app).updatePort(port)
            SettingsManager(app).updateServerRunning(running)
        }
        return port
    }

    private fun startService(intent: Intent): McpForegroundService {
        val c = Robolectric.buildService(McpForegroundService::class.java, intent).create()
        controller = c
        c.startCommand(0, 1)
        return c.get()
    }

    private fun serviceIntent(action: String) = Intent(app, McpForegroundService::class.java).setAction(action)

    /** HTTP status of GET /health, or -1 while nothing listens. */
    private fun health(port: Int): Int = try {
        (URL("http://127.0.0.1:$port/health").openConnection() as HttpURLConnection).run {
            connectTimeout = 1000; readTimeout = 5000
            responseCode.also { disconnect() }
        }
    } catch (e: java.io.IOException) {
        -1
    }

    /** The server starts and stops on the service's worker; the main looper runs its posts. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun startBringsServerUpWithNotificationAndStopTakesItDown() {
        val port = storePort()
        val service = startService(serviceIntent("com.welverex.mcp.START"))
        waitFor("server up") { health(port) == 200 }
        assertTrue(McpForegroundService.running)
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        waitFor("status in notification") {
            shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
                .allNotifications.any { it.extras.getCharSequence("android.text")?.contains("127.0.0.1:$port") == true }
        }

        controller!!.withIntent(serviceIntent("com.welverex.mcp.STOP")).startCommand(0, 2)
        waitFor("server down") { health(port) == -1 }
        waitFor("service stopped") { shadowOf(service).isStoppedBySelf }
        assertFalse(McpForegroundService.running)
    }

    @Test
    fun runningServerFollowsStoredSettingChanges() {
        val port = storePort()
        McpService.start(app, runBlocking { SettingsManager(app).settingsFlow.first() })
        val call = """{"jsonrpc":"2.0","id":1,"method":"tools/call","params":{"name":"echo","arguments":{"message":"hi"}}}"""
        assertFalse(post(port, call).contains("disabled by server policy"))
        runBlocking { SettingsManager(app).applyPatch(buildJsonObject { put("disabledTools", "echo") }, false) }
        waitFor("policy applied") { post(port, call).contains("disabled by server policy") }
    }

    private fun post(port: Int, body: String): String {
        val conn = URL("http://127.0.0.1:$port/mcp").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(body.toByteArray()) }
        return conn.inputStream.use { it.readBytes().decodeToString() }.also { conn.disconnect() }
    }

    @Test
    fun bootBroadcastStartsServiceAndServerComesBack() {
        val port = storePort(running = true)
        // The Application's own keep-alive start is not the one under test.
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        val started = shadowOf(app).nextStartedService
        assertEquals("com.welverex.mcp.START", started.action)
        assertEquals(McpForegroundService::class.java.name, started.component!!.className)
        // The one-time migration switched the APK auto-probe default off.
        val prefs = app.getSharedPreferences("so_reverse_mcp", 0)
        assertTrue(prefs.getBoolean("apkAutoProbeDefaultMigrated", false))
        assertFalse(prefs.getBoolean("apkMcpAutoProbe", true))

        startService(started)
        waitFor("server back after boot") { health(port) == 200 }
    }

    @Test
    fun startLeavesAServerStoppedByTheUserStopped() {
        val port = storePort(running = false)
        val service = startService(serviceIntent("com.welverex.mcp.START"))
        waitFor("service stopped") { shadowOf(service).isStoppedBySelf }
        assertFalse(McpForegroundService.running)
        assertEquals(-1, health(port))
    }

    @Test
    fun bootReceiverIgnoresOtherActions() {
        shadowOf(app).clearStartedServices()
        BootReceiver().onReceive(app, Intent("android.intent.action.LOCKED_BOOT_COMPLETED"))
        BootReceiver().onReceive(app, null)
        assertNull(shadowOf(app).nextStartedService)
        assertFalse(app.getSharedPreferences("so_reverse_mcp", 0).contains("apkAutoProbeDefaultMigrated"))
    }

    @Test
    fun bubbleExpandsOnTapCollapsesLaterAndStaysOnScreen() {
        storePort()
        ShadowSettings.setCanDrawOverlays(true)
        val service = startService(serviceIntent("com.welverex.mcp.START"))
        val bubble = Shadow.extract<ShadowWindowManagerImpl>(service.windowManager).views.single() as TextView
        assertEquals("MCP", bubble.text.toString())

        fun touch(action: Int, x: Float, y: Float) = bubble.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
        )
        // A tap (no movement) goes to handleTap and expands the bubble ...
        touch(MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(MotionEvent.ACTION_UP, 5f, 5f)
        assertTrue(bubble.text.startsWith("MCP · "))
        // ... and FloatingCollapseRunnable folds it back after the delay.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals("MCP", bubble.text.toString())

        // A drag far past the top-left corner is held on screen by adjustPosition.
        touch(MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(MotionEvent.ACTION_MOVE, -4000f, -4000f)
        touch(MotionEvent.ACTION_UP, -4000f, -4000f)
        val params = bubble.layoutParams as android.view.WindowManager.LayoutParams
        assertEquals(0, params.x)
        assertEquals(0, params.y)
        assertEquals("MCP", bubble.text.toString())
    }

    @Test
    fun documentsProviderListsToolOutputAndCreatesRenamesDeletes() = runBlocking {
        val written = File(app.filesDir, "provider-test/report.txt")
        val result = app.toolRegistry.executeTool("batch_write", buildJsonObject {
            putJsonArray("files") {
                addJsonObject { put("path", written.absolutePath); put("content", "hello") }
            }
        })
        assertFalse(result.content.first().text, result.isError)

        val authority = "com.velvolor.app.documents"
        val resolver: ContentResolver = app.contentResolver
        val dirId = "root/files/provider-test"
        fun children(): List<String> {
            val uri = DocumentsContract.buildChildDocumentsUri(authority, dirId)
            return resolver.query(uri, null, null as android.os.Bundle?, null)!!.use { c ->
                generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)) else null }.toList()
            }
        }
        assertEquals(listOf("report.txt"), children())
        val read = resolver.openInputStream(DocumentsContract.buildDocumentUri(authority, "$dirId/report.txt"))!!
            .use { it.readBytes().decodeToString() }
        assertEquals("hello", read)

        val parent = DocumentsContract.buildDocumentUri(authority, dirId)
        val created: Uri = DocumentsContract.createDocument(resolver, parent, "text/plain", "new.txt")!!
        assertEquals(listOf("new.txt", "report.txt"), children())
        // Renaming onto an existing sibling is refused and keeps both files.
        runCatching { DocumentsContract.renameDocument(resolver, created, "report.txt") }
        assertEquals(listOf("new.txt", "report.txt"), children())
        val renamed = DocumentsContract.renameDocument(resolver, created, "renamed.txt")!!
        assertEquals("$dirId/renamed.txt", DocumentsContract.getDocumentId(renamed))
        assertTrue(DocumentsContract.deleteDocument(resolver, renamed))
        assertEquals(listOf("report.txt"), children())
    }

    @Test
    fun systemControlStatusAndDeviceInfoAnswer() = runBlocking {
        val status = app.toolRegistry.executeTool("system_control", buildJsonObject { put("action", "status") })
        assertFalse(status.isError)
        val body = Json.parseToJsonElement(status.content.first().text!!).jsonObject
        assertEquals("true", body["ok"].toString())
        assertEquals("IDLE", (body["tunnel"] as JsonObject)["state"].toString().trim('"'))

        val info = app.toolRegistry.executeTool("device_info", JsonObject(emptyMap()))
        assertFalse(info.isError)
        assertTrue(info.content.first().text!!, info.content.first().text!!.contains("Android: "))
    }
}
