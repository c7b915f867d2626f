package com.velvolor.app

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.PermissionManager

/**
 * The bridges' own rules: the root gate and argument checks of RootBridge/RootExec, and the
 * Python/Node runners with their install check, time limit and error results. The runtimes are not
 * installed on this host, so a tiny shell script stands in for the interpreter binary.
 */
@RunWith(RobolectricTestRunner::class)
class BridgesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun normalMode() = PermissionManager.setMode("normal")

    /** Puts a stand-in interpreter where BusyboxInstaller unpacks the real one. */
    private fun installStandIn(relative: String) {
        val binary = File(app.filesDir, "terminal-tools/$relative")
        binary.parentFile!!.mkdirs()
        binary.writeText("#!/bin/sh\n# test stand-in for the runtime: runs the script with sh\nexec /bin/sh \"$@\"\n")
    }

    @Test
    fun rootCallsAreRefusedOutsideRootMode() {
        PermissionManager.setMode("normal")
        val result = RootBridge.exec("id -u", 5, null)
        assertEquals(-1, result.exitCode)
        assertEquals("ROOT_MODE_REQUIRED", result.error)
        assertFalse(RootBridge.isAvailable())

        // The request probe runs on its own thread and answers "not granted".
        val answer = arrayOfNulls<Any>(1)
        val done = CountDownLatch(1)
        RootBridge.request { granted -> answer[0] = granted; done.countDown(); null }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(false, answer[0])
    }

    @Test
    fun rootExecChecksItsArguments() {
        assertEquals("INVALID_ARGUMENT", RootExec.run("  ", 5, null).error)
        assertEquals("INVALID_ARGUMENT", RootExec.run("id", 0, null).error)
    }

    @Test
    fun permissionModeAcceptsOnlyKnownModes() {
        PermissionManager.setMode("root")
        assertTrue(PermissionManager.isRootMode())
        val refused = runCatching { PermissionManager.setMode("admin") }
        assertTrue(refused.exceptionOrNull() is IllegalArgumentException)
        assertTrue(PermissionManager.isRootMode())
    }

    @Test
    fun pythonRunsScriptsOnceInstalled() {
        assertFalse(PythonBridge.prepare())
        assertEquals("RUNTIME_NOT_INSTALLED", PythonBridge.run("print(1)", 5).getJSONObject("error").getString("code"))

        installStandIn("python/bin/python3.14")
        assertTrue(PythonBridge.prepare())
        val result = PythonBridge.run("echo hello; echo oops >&2; exit 3", 10)
        assertFalse(result.getBoolean("ok"))
        assertEquals(3, result.getInt("exitCode"))
        assertEquals("hello", result.getString("stdout").trim())
        assertEquals("oops", result.getString("stderr").trim())
    }

    @Test
    fun nodeRunsAScriptFileByPath() {
        installStandIn("node-v26.4.0-android-arm64/bin/node")
        assertTrue(NodeBridge.prepare())
        val script = File(app.cacheDir, "hello.js").apply { writeText("echo from-file") }
        val result = NodeBridge.run(script.absolutePath, 10)
        assertTrue(result.toString(), result.getBoolean("ok"))
        assertEquals("from-file", result.getString("stdout").trim())
    }

    @Test
    fun runnerRejectsEmptyScriptsAndKillsAtTheTimeLimit() {
        installStandIn("python/bin/python3.14")
        assertEquals("INVALID_ARGUMENT", PythonBridge.run(" ", 5).getJSONObject("error").getString("code"))

        val started = System.currentTimeMillis()
        // exec: the shell becomes the sleep, so the kill ends it and no orphan holds the pipes.
        val result = PythonBridge.run("exec sleep 30", 1)
        assertTrue(result.getBoolean("timedOut"))
        assertEquals("SCRIPT_TIMEOUT", result.getJSONObject("error").getString("code"))
        assertTrue(System.currentTimeMillis() - started < 10_000)
    }
}
