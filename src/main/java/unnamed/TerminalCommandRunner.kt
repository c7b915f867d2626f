/*
 * Runs one shell command and always hands back an ExecResult; exceptions inside the try become an
 * error result instead of propagating. With useRoot the work is delegated to RootBridge, with the
 * directory applied through a quoted cd. Otherwise shellPath -c is started through ProcessBuilder
 * with a rebuilt PATH and default TERM, HOME and TMPDIR. Both output streams are drained on their
 * own threads while the caller waits up to timeoutSeconds. A failed run whose stderr looks like a
 * permission error gets a root hint appended when root is neither granted nor available.
 */
package unnamed

import com.velvolor.app.RootBridge
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import unnamed.Log2 as Log

// ==================== 终端命令执行器 ====================

class TerminalCommandRunner(
    private val useRoot: Boolean,
    private val command: String,
    private val workingDir: String?,
    private val timeoutSeconds: Long,
    private val shellPath: String,
    private val environment: Map<String, String>?
) {
    suspend fun run(): ExecResult {
        // 不崩溃原则：任何异常均返回错误结果而非抛出
        if (useRoot) {
            // RootBridge's third argument is su's stdin, so the directory is applied with cd instead;
            // as in the app's own shell below, a directory that can't be entered is skipped.
            val rootCommand = if (workingDir.isNullOrBlank()) command else "cd '${workingDir.replace("'", "'\\''")}' 2>/dev/null; $command"
            // The directory is wrapped in single quotes and each embedded quote becomes '\'' so
            // that a path such as a'b stays one argument.
            val result = RootBridge.exec(rootCommand, timeoutSeconds, null)
            // The root branch maps RootBridge's result field by field and skips the logging and
            // permission hint used below.
            return ExecResult(result.exitCode, result.stdout, result.stderr, result.timedOut, result.durationMs, result.command, result.error)
        }
        // The start time is taken before the try so that the catch block can still report elapsed
        // time.
        val startTs = System.currentTimeMillis()
        try {
            val resolvedCommand = TerminalEnv.replaceBusybox(command)
            val cmdList = listOf(shellPath, "-c", resolvedCommand)
            val pb = ProcessBuilder(cmdList)
            if (!workingDir.isNullOrBlank()) {
                val dir = File(workingDir)
                // A missing or non-directory workingDir is ignored, and the child inherits the
                // current directory.
                if (dir.exists() && dir.isDirectory) pb.directory(dir)
            }
            // Caller variables are applied before PATH is read, so a caller-supplied PATH becomes
            // the originalPath merged below.
            if (!environment.isNullOrEmpty()) pb.environment().putAll(environment)
            
            // 关键：注入 BusyBox 目录到 PATH 以便命令可被识别
            val env = pb.environment()
            val originalPath = env["PATH"] ?: ""
            
            // toolsDir is null without an app context, and busyboxDir is set only when that
            // directory exists.
            val toolsDir = TerminalEnv.appContext?.let { BusyboxInstaller.getToolsDir(it) }
            val busyboxDir = toolsDir?.takeIf { it.exists() }?.absolutePath
            
            val wrapperDir = if (busyboxDir != null && useRoot) {
                "$busyboxDir/.wrappers"
            } else {
                null
            }
            
            val systemPaths = listOf(
                "/data/data/com.termux/files/usr/bin",
                "/data/data/com.termux/files/usr/bin/applets",
                "/system/bin", "/system/xbin", "/vendor/bin",
                "/apex/com.android.runtime/bin",
                "/apex/com.android.shell/bin"
            )
            // Map insertion order sets search priority: the tool directories first, then the fixed
            // system list, then the original PATH. Repeated keys keep their first slot, so an
            // original PATH of /system/bin:/foo leaves /system/bin in its earlier position and
            // appends only /foo.
            val newPath = buildMap {
                if (wrapperDir != null) put(wrapperDir, 1)
                if (busyboxDir != null) put(busyboxDir, 1)
                systemPaths.forEach { put(it, 1) }
                // 添加原始 PATH 中的路径（去重）
                originalPath.split(":").forEach { put(it, 1) }
            }.keys.distinct().joinToString(":")
            env["PATH"] = newPath
            
            // 显式合并自定义环境变量
            if (!environment.isNullOrEmpty()) env.putAll(environment)
            // TERM, HOME and TMPDIR are filled only when absent, so caller-supplied values win.
            if (!env.containsKey("TERM")) env["TERM"] = "xterm-256color"
            
            // Without an app context HOME falls back to a fixed files path.
            val home = TerminalEnv.appContext?.filesDir?.absolutePath ?: "/data/data/com.example.app/files"
            if (!env.containsKey("HOME")) env["HOME"] = home
            // TMPDIR is derived from home, so /x/files gives /x/files/cache; the directory is not
            // created here.
            if (!env.containsKey("TMPDIR")) env["TMPDIR"] = "$home/cache"
            
            // 设置 BUSYBOX 环境变量，确保 root 模式下工具可用
            if (useRoot && !env.containsKey("BUSYBOX")) {
                val busyboxExec = if (busyboxDir != null) "$busyboxDir/busybox" else null
                if (busyboxExec != null && File(busyboxExec).exists()) {
                    env["BUSYBOX"] = busyboxExec
                }
            }

            val process = pb.start()
            // 分别收集 stdout 与 stderr
            val stdoutBuf = ByteArrayOutputStream(65536)
            val stderrBuf = ByteArrayOutputStream(65536)
            // Each stream gets its own drainer thread so a full pipe can't stall the child while
            // waitFor blocks.
            val stdoutThread = Thread(StreamDrainer(process, stdoutBuf, 2)).apply { start() }
            val stderrThread = Thread(StreamDrainer(process, stderrBuf, 3)).apply { start() }

            // waitFor returns false on timeout, leaving exitCode at -1.
            val finished = process.waitFor(timeoutSeconds, TimeUnit.SECONDS)
            var exitCode = -1
            var timedOut = false
            if (finished) {
                exitCode = process.exitValue()
            } else {
                timedOut = true
                process.destroyForcibly()
            }

            // Each join is capped at two seconds, so output gathered after a forced kill may be
            // partial.
            stdoutThread.join(2000)
            stderrThread.join(2000)
            val duration = System.currentTimeMillis() - startTs
            val stdout = String(stdoutBuf.toByteArray(), Charsets.UTF_8).trim()
            val stderr = String(stderrBuf.toByteArray(), Charsets.UTF_8).trim()
            // Only the first 200 characters of the command are logged.
            Log.log("I", "Terminal: cmd='${command.take(200)}' exit=$exitCode timedOut=$timedOut ${duration}ms")
            val baseResult = ExecResult(exitCode, stdout, stderr, timedOut, duration, command, null)

            // === 权限拒绝检测 ===
            // 当命令失败且stderr包含权限拒绝关键词时，检查Root状态并在不可用时附加提示
            if (baseResult.isSuccess == false && !timedOut) {
                // Lowercasing makes the match case-insensitive, so "Permission Denied" counts, and
                // "not permitted" alone already covers the "operation not permitted" check.
                val combinedStderr = stderr.lowercase()
                val isPermissionDenied = combinedStderr.contains("permission denied") ||
                        combinedStderr.contains("operation not permitted") ||
                        combinedStderr.contains("not permitted") ||
                        combinedStderr.contains("eacces") ||
                        combinedStderr.contains("selinux")

                if (isPermissionDenied) {
                    // 检查Root是否可用（优先检查授权状态，再退回到可用性检查）
                    val rootGranted = RootUtil.checkRoot() && RootUtil.isRootGranted()
                    val rootAvailable = RootUtil.hasRoot()

                    // The hint is added only when both the granted check and the availability
                    // check fail.
                    if (!rootGranted && !rootAvailable) {
                        // Root不可用，在返回结果中附加提示信息
                        val requestAttempted = TerminalEnv.appContext?.let {
                            // A null app context counts as no request attempted.
                            RootUtil.checkRootWithContext(it)
                        } ?: false
                        // If a request was attempted and checkRoot is false, the hint says root is
                        // unauthorised. If it was attempted and checkRoot passes without a grant,
                        // the hint says it was refused. With no attempt, the hint says system
                        // directories can't be written; every other case gets the generic message.
                        val guideMsg = if (requestAttempted && !RootUtil.checkRoot()) {
                            "\n\n💡 提示：Root 未授权。请在 Magisk/KernelSU/APatch 中允许本应用后重试。"
                        } else if (requestAttempted && RootUtil.checkRoot() && !RootUtil.isRootGranted()) {
                            "\n\n💡 提示：Root 请求被拒绝或 su 不可用。请检查 Root 管理器授权。"
                        } else {
                            if (!requestAttempted) {
                                "\n\n💡 提示：未获得 Root，无法写入 /data/local/tmp/ 等系统目录。请先在 Root 管理器授权。"
                            } else {
                                "\n\n💡 提示：执行需要 Root 权限。请授权后重试。"
                            }
                        }
                        // The exit code and output are kept and only stderr gains the hint, so
                        // callers still see the failure.
                        return ExecResult(
                            exitCode = exitCode,
                            stdout = stdout,
                            stderr = stderr + guideMsg,
                            timedOut = timedOut,
                            durationMs = duration,
                            command = command,
                            error = null
                        )
                    }
                }
            }
            return baseResult
        } catch (e: Exception) {
            Log.error("Terminal: command failed", e)
            // Failures raised inside the try yield exit code -1, with stderr and error both taken
            // from the exception message.
            return ExecResult(-1, "", e.message ?: "Unknown error", false, System.currentTimeMillis() - startTs, command, error = e.message)
        }
    }
}
