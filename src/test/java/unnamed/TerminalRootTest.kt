package unnamed

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The terminal's runner and the environment diagnostics on this host. No Android su exists here
 * (a desktop's login su is not one), so every root path must be refused, whichever user runs
 * the tests.
 */
@RunWith(RobolectricTestRunner::class)
class TerminalRootTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun normalMode() = PermissionManager.setMode("normal")

    private fun run(useRoot: Boolean, command: String, workingDir: String? = null, timeoutSeconds: Long = 10) =
        runBlocking { TerminalCommandRunner(useRoot, command, workingDir, timeoutSeconds, "/bin/sh", null).run() }

    @Test
    fun diagnosticsReportWhatThisMachineHasAndLacks() {
        // A small busybox and a stand-in Python where the installer unpacks them; nothing else.
        val tools = File(app.filesDir, "terminal-tools")
        File(tools, "busybox").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        File(tools, "python/bin/python3.14").apply { parentFile!!.mkdirs(); writeText("#!/bin/sh\n# test stand-in for the interpreter\n") }

        val events = mutableListOf<String>()
        var checks = emptyList<CheckResult>()
        var allPass: Boolean? = null
        var summary = ""
        runBlocking {
            EnvironmentDiagnostics.check(app, false,
                { checks = it; events += "list" }, { allPass = it; events += "pass" },
                { summary = it; events += "summary" }, { events += "done" })
        }

        assertEquals(listOf("list", "pass", "summary", "done"), events)
        assertEquals(listOf(
            CheckResult("BusyBox", true, "2KB"),
            CheckResult("/data/local/tmp/ writable", false, "NOT writable"),
            CheckResult("Root Access", false, "not authorized"),
            CheckResult("Shell Privilege", false, "root 未授权"),
            CheckResult("Elevated Exec", false, "no elevation"),
            // A busybox under 800 KB is not counted as an installed tool.
            CheckResult("Terminal Tools", false, "1/3 installed")
        ), checks)
        assertEquals(false, allPass)
        for (line in listOf("su 可用: false", "python: ✅", "nodejs: ❌", "busybox: ❌", "通过: 1 / 6", "失败: 5",
                "❌ Elevated Exec: no elevation")) {
            assertTrue(line, summary.contains(line))
        }
        // The busybox execution section is cut from the report.
        assertFalse(summary.contains("受限"))
    }

    @Test
    fun runnerReportsExitCodeOutputAndTimeout() {
        val result = run(false, "echo out; echo err >&2; exit 3")
        assertEquals(3, result.exitCode)
        assertEquals("out", result.stdout)
        assertEquals("err", result.stderr)
        assertFalse(result.isSuccess || result.timedOut)

        val started = System.currentTimeMillis()
        // exec: the shell becomes the sleep, so the kill ends it and no orphan holds the pipes.
        val slow = run(false, "exec sleep 30", timeoutSeconds = 1)
        assertTrue(slow.timedOut)
        assertEquals(-1, slow.exitCode)
        assertTrue(System.currentTimeMillis() - started < 10_000)
    }

    @Test
    fun rootRunsAreRefusedWithoutSu() {
        assertEquals("ROOT_MODE_REQUIRED", run(true, "id -u").error)

        PermissionManager.setMode("root")
        val refused = run(true, "id -u", workingDir = app.filesDir.path)
        assertEquals(-1, refused.exitCode)
        assertEquals("SU_NOT_FOUND", refused.error)
        assertFalse(RootUtil.checkRoot())

        // A permission failure in the app's own shell gets the hint that root is missing.
        val denied = run(false, "echo 'cp: /data/local/tmp/x: Permission denied' >&2; exit 1")
        assertTrue(denied.stderr, denied.stderr.startsWith("cp: /data/local/tmp/x: Permission denied\n\n💡"))
        assertTrue(denied.stderr, denied.stderr.contains("未获得 Root"))
    }
}
