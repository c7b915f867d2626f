package com.quanebex.bunservice.ui

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.lifecycle.ViewModelProvider
import com.quanebex.bunservice.BunApp
import com.quanebex.bunservice.HostServices
import com.quanebex.bunservice.MainActivity
import com.quanebex.bunservice.core.config.AppSettings
import com.quanebex.bunservice.core.log.LogPeriod
import com.quanebex.bunservice.core.log.ToolCallLogger
import com.quanebex.bunservice.core.service.McpService
import com.welverex.mcp.service.McpForegroundService
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app as a user meets it: the launcher Activity and its four screens. */
@RunWith(RobolectricTestRunner::class)
class UiTest {

    private val app get() = RuntimeEnvironment.getApplication() as BunApp
    private val controllers = mutableListOf<ActivityController<MainActivity>>()
    private val services by lazy { HostServices(app) }

    /** Builds the launcher Activity and waits until its view model holds the stored settings. */
    private fun launch(): MainActivity {
        val stored = runBlocking { app.settingsManager.settingsFlow.first() }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers += controller
        val activity = controller.get()
        assertTrue(UiDriver.waitFor(activity) { viewModel(activity).settings.value == stored })
        return activity
    }

    private fun viewModel(activity: MainActivity) =
        ViewModelProvider(activity, AppViewModel.Factory)[AppViewModel::class.java]

    private fun close(controller: ActivityController<MainActivity>) {
        controller.pause().stop().destroy()
        // Later Activities in this sandbox stop recomposing unless the destroy is fully run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        // McpService is process-wide and outlives the test's Application.
        McpService.stop(app)
        services.stopAll()
        controllers.filter { !it.get().isDestroyed }.forEach(::close)
    }

    @Test
    fun startOpensServerScreenAndKeepAlive() {
        val activity = launch()
        assertTrue(UiDriver.hasText(activity, "启动服务"))
        assertTrue(UiDriver.hasText(activity, "已停止"))
        // The Application started the keep-alive service on its own.
        val started = shadowOf(app).nextStartedService
        assertEquals(McpForegroundService::class.java.name, started.component?.className)
    }

    @Test
    fun tapOnStartServesOnLoopbackUnderTheKeepAliveServiceAndStopEndsBoth() {
        val port = ServerSocket(0).use { it.localPort }
        runBlocking { app.settingsManager.updatePort(port) }
        val activity = launch()
        UiDriver.click(activity, "启动服务")
        assertTrue(UiDriver.waitFor(activity) { UiDriver.hasText(activity, "运行中") })
        assertTrue(UiDriver.hasText(activity, "http://127.0.0.1:$port/mcp"))
        val conn = URL("http://127.0.0.1:$port/health").openConnection() as HttpURLConnection
        assertEquals(200, conn.responseCode)
        conn.disconnect()

        // The start's host part runs the service the app asked for, whose notification shows the server.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(UiDriver.waitFor(activity) {
            services.deliver()
            notifications.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.contains("127.0.0.1:$port") == true }
        })
        assertTrue(McpForegroundService.running)
        UiDriver.click(activity, "停止服务")
        services.deliver()
        assertFalse(McpForegroundService.running)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun eachScreenRendersItsContent() {
        val activity = launch()
        UiDriver.click(activity, "工具", exact = true)
        assertTrue(UiDriver.hasText(activity, "全部 ${app.toolRegistry.tools.size}"))
        // The search narrows the list to the matching tool and its description.
        UiDriver.setText(activity, "搜索工具", "echo")
        assertTrue(UiDriver.waitFor(activity) { UiDriver.hasText(activity, "Echo back the provided message") })
        assertTrue(UiDriver.hasText(activity, "显示 1 个"))

        UiDriver.click(activity, "日志", exact = true)
        assertTrue(UiDriver.waitFor(activity) { UiDriver.hasText(activity, "暂无日志记录") })
        assertTrue(UiDriver.hasText(activity, "本周"))

        UiDriver.click(activity, "设置", exact = true)
        assertTrue(UiDriver.hasText(activity, "深色模式"))
        assertTrue(UiDriver.hasText(activity, "隧道服务器地址"))

        UiDriver.click(activity, "服务", exact = true)
        assertTrue(UiDriver.hasText(activity, "启动服务"))
    }

    @Test
    fun toolCallShowsOnLogScreenAndReplays() {
        val result = runBlocking {
            app.toolRegistry.executeTool("echo", buildJsonObject { put("message", JsonPrimitive("hello-log")) }, AppSettings())
        }
        assertTrue(!result.isError)
        val activity = launch()
        UiDriver.click(activity, "日志", exact = true)
        assertTrue(UiDriver.waitFor(activity) { UiDriver.hasText(activity, "echo") })
        assertTrue(UiDriver.hasText(activity, "hello-log"))

        UiDriver.click(activity, "echo", exact = true)
        UiDriver.click(activity, "重放", exact = true)
        assertTrue(UiDriver.waitFor(activity) { UiDriver.hasText(activity, "重放成功") })
        // The replay went through the registry, which logged it as a second call.
        val logged = runBlocking { ToolCallLogger.readLogs(app, LogPeriod.ALL) }
        assertEquals(2, logged.count { it.toolName == "echo" })
    }

    @Test
    fun clearAllAfterTheConfirmDialogEmptiesTheLog() {
        runBlocking { app.toolRegistry.executeTool("echo", buildJsonObject { put("message", JsonPrimitive("to-clear")) }, AppSettings()) }
        val activity = launch()
        UiDriver.click(activity, "日志", exact = true)
        assertTrue(UiDriver.waitFor(activity) { UiDriver.hasText(activity, "to-clear") })
        // The dialog composes in its own window; the driver reads it beside the Activity's.
        UiDriver.click(activity, "清除", exact = true)
        assertTrue(UiDriver.waitFor(activity) { UiDriver.hasText(activity, "确定要删除所有日志记录吗") })
        UiDriver.click(activity, "删除", exact = true)
        assertTrue(UiDriver.waitFor(activity) { UiDriver.hasText(activity, "暂无日志记录") })
        assertTrue(runBlocking { ToolCallLogger.readLogs(app, LogPeriod.ALL) }.isEmpty())
    }

    @Test
    fun settingChangedIsStoredAndShownAfterRestart() {
        val first = launch()
        UiDriver.click(first, "设置", exact = true)
        UiDriver.click(first, "深色模式")
        UiDriver.setText(first, "端口", "9123")
        UiDriver.imeAction(first, "端口")
        assertTrue(UiDriver.waitFor(first) {
            runBlocking { app.settingsManager.settingsFlow.first() }.let { it.darkMode && it.port == 9123 }
        })
        close(controllers.last())

        val second = launch()
        UiDriver.click(second, "设置", exact = true)
        val dark = UiDriver.findNode(second, "深色模式", clickable = true)!!
        assertEquals(ToggleableState.On, dark.config.getOrNull(SemanticsProperties.ToggleableState))
        assertTrue(UiDriver.hasText(second, "9123"))
    }
}
