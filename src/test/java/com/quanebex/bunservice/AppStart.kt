package com.quanebex.bunservice

import android.app.Application
import android.app.Service
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.quanebex.bunservice.core.service.McpService
import com.quanebex.bunservice.ui.AppViewModel
import com.quanebex.bunservice.ui.UiDriver
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The program's start under Robolectric: the Application, then the launcher Activity, then the
 * main looper kept running until SIGTERM (or Ctrl-C).
 *
 *     mvn -q test-compile exec:java -Dexec.classpathScope=test \
 *         -Dexec.mainClass=com.quanebex.bunservice.AppStartKt [options]
 *
 * Options (system properties):
 * - `-Dapp.data=DIR`: the app's lasting data folder (default `target/app-data`).
 * - `-Dserver.port=N`: the MCP port for this run (stored in the settings, as if typed there).
 * - `-Dstart.server=true`: start the MCP server at once, as the start button does.
 * - `-Dscreenshot=FILE.png [-Dscreen=server|tools|log|settings]`: tap that navigation item and save
 *   what the Activity shows as a PNG (needs Robolectric's native graphics, x86-64 only); the
 *   program keeps running afterwards.
 */
fun main() {
    val screenshot = !System.getProperty("screenshot").isNullOrEmpty()
    val result = JUnitCore().run(Request.method(AppHost::class.java, if (screenshot) "runWithScreenshot" else "run"))
    result.failures.forEach { System.err.println(it.trace) }
    // During a SIGTERM shutdown the JVM is already exiting; exit() here would block it.
    if (System.getProperty(AppHost.STOPPING) == null) exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Robolectric host of the start; its two entry points differ only in the graphics mode. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xxhdpi")
// The Application is made in host(), once its data folder leads to the lasting one.
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppHost {

    @Test
    fun run() = host()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun runWithScreenshot() = host()

    private fun host() {
        keepData()
        val app = RuntimeEnvironment.getApplication() as BunApp
        val services = HostServices(app)
        // Stand-in for the installer's native-library step: puts jadx_decompile's JVM launcher where JadxBridge looks.
        com.velvolor.jadx.standin.JadxHostStandIn.install(app)
        System.getProperty("server.port")?.toIntOrNull()?.let { port ->
            runBlocking { app.settingsManager.updatePort(port) }
        }
        val stored = runBlocking { app.settingsManager.settingsFlow.first() }

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val viewModel = ViewModelProvider(activity, AppViewModel.Factory)[AppViewModel::class.java]
        // The view model starts from default settings until the store answers; the server must
        // start with the stored ones.
        check(UiDriver.waitFor(activity) { viewModel.settings.value == stored }) { "settings were not loaded" }
        println("BunService UI ready (port ${stored.port})")

        if (System.getProperty("start.server") == "true") {
            UiDriver.click(activity, "启动服务")
            UiDriver.waitFor(activity) { viewModel.serverStatus.value.running || viewModel.serverStatus.value.error != null }
            val status = viewModel.serverStatus.value
            println(if (status.running) "MCP server: ${status.url}" else "MCP server failed: ${status.error}")
        }

        System.getProperty("screenshot")?.takeIf { it.isNotEmpty() }?.let { path ->
            val label = mapOf("server" to "服务", "tools" to "工具", "log" to "日志", "settings" to "设置")
            val screen = System.getProperty("screen") ?: "server"
            UiDriver.click(activity, label[screen] ?: error("unknown screen '$screen'"), exact = true)
            // A few frames for lists, effects and file reads to settle before drawing.
            UiDriver.waitFor(activity, timeoutMs = 1500) { false }
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(path).absoluteFile.also { it.parentFile?.mkdirs() }.outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("Screenshot of '$screen' saved to $path")
        }

        // SIGTERM: the hook asks the loop to stop and waits for it to close the Activity and the
        // server, which must happen on this (the main looper's) thread.
        val stopRequested = CountDownLatch(1)
        val stopped = CountDownLatch(1)
        Runtime.getRuntime().addShutdownHook(Thread {
            System.setProperty(STOPPING, "true")
            stopRequested.countDown()
            stopped.await(10, TimeUnit.SECONDS)
        })
        while (stopRequested.count > 0) {
            UiDriver.frame(activity)
            services.deliver()
            Thread.sleep(16)
        }
        // The process ends as if killed: no stop is stored, so a server left running comes back
        // at the next start through the keep-alive service, as on a device.
        McpService.stop(app)
        services.stopAll()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        println("BunService stopped")
        stopped.countDown()
    }

    /**
     * Robolectric gives the app a data folder (files, DataStore, shared preferences) inside a
     * temporary folder that it deletes at exit. A link in its place, made before the Application,
     * leads to a lasting folder instead, which keeps the data between runs as a device keeps it
     * until uninstall; the deletion at exit removes only the link.
     */
    private fun keepData() {
        val kept = File(System.getProperty("app.data") ?: "target/app-data").absoluteFile.apply { mkdirs() }
        // Robolectric names the folder "<package>-dataDir" and takes one that already exists.
        val dataDir = RuntimeEnvironment.getTempDirectory().basePath.resolve("com.velvolor.app-dataDir")
        Files.createSymbolicLink(dataDir, kept.toPath())
        println("App data kept in $kept")
    }

    companion object {
        /** Set (as a system property, shared with main's class loader) once SIGTERM arrived. */
        const val STOPPING = "bunservice.stopping"
    }
}

/**
 * The system's part for services, which Robolectric only records: each service the app started
 * (startService or startForegroundService) is created once and gets every start intent through
 * onStartCommand; stopService or its own stopSelf destroys it, as Android would. Runs on the main
 * looper's thread.
 */
class HostServices(private val app: Application) {
    private val running = mutableMapOf<String, ServiceController<Service>>()
    private var startId = 0

    fun deliver() {
        // Stops first: a start that arrives after a stop goes to a new instance.
        generateSequence { shadowOf(app).nextStoppedService }.forEach { stop(it.component?.className) }
        running.filterValues { shadowOf(it.get()).isStoppedBySelf }.keys.forEach(::stop)
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            val name = intent.component?.className ?: return@forEach
            val controller = running.getOrPut(name) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
                    .also { println("Service created: $name") }
            }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
    }

    fun stopAll() = running.keys.toList().forEach(::stop)

    private fun stop(name: String?) {
        name?.let(running::remove)?.destroy()?.also { println("Service destroyed: $name") }
    }
}
