/*
 * Installs bundled command-line tools from the APK assets into an app-private tools directory,
 * then tries to make BusyBox runnable under SELinux. installTool streams a gzip tar asset through
 * a progress counter. It strips the archive's shared top-level folder and points a short launcher
 * name at the real binary, while copyAsset copies a single-file asset as-is. fixSelinuxContext
 * picks a relabeling route by privilege level, rebuilds wrapper scripts, and then calls
 * verifyBusyboxExecutable, which records the runnable BusyBox location in busyboxPath. retryFix
 * repeats that chain after root is granted and also pipes BusyBox to /data/local/tmp/bb, so
 * busyboxPath is overwritten by several paths.
 */
package unnamed

import android.content.Context
import com.velvolor.app.NodeBridge
import com.velvolor.app.PythonBridge
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.util.zip.GZIPInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import unnamed.Log2 as Logger

/**
 * 终端工具安装管理器
 *
 * 将内置工具从 assets 解压到 files/terminal-tools/，
 * 同时创建 BusyBox 内置命令的符号链接。
 *
 * 支持的工具：
 *   - python (CPython 3.14)
 *   - nodejs (Node.js 26)
 *   - busybox (300+ Unix 命令)
 */
object BusyboxInstaller {

    @Volatile
    var initialized: Boolean = false

    var progressMap: Map<*, *>? = null

    /**
     * Holds the absolute path of the in-directory binary or of its .wrappers script when one of
     * them passed an exec test. It is null both when /data/local/tmp/bb works and when nothing
     * works, so null alone does not tell those cases apart.
     */
    @Volatile
    var busyboxPath: String? = null

    // 已知 asset 大小
    private val expectedSizes: Map<String, Long> = mapOf(
        "terminal/cpython-3.14.6-android-arm64.targz" to 10799291L,
        "terminal/node-v26.4.0-android-arm64.targz" to 34876288L,
        "terminal/busybox-arm64-static" to 1498688L
    )

    /**
     * checkAllTools reads only the names here. The busybox entry has null extractSubdir and
     * binaryWithinSubdir, so installTool throws on it at once, while copyAsset needs only
     * binaryName and assetPath, which are set.
     */
    private val tools = listOf(
        toolInfo(
            name = "python",
            displayName = "Python 3",
            icon = "🐍",
            binaryName = "python3",
            description = "Python 3.14 Android arm64 脚本语言",
            assetPath = "terminal/cpython-3.14.6-android-arm64.targz",
            extractSubdir = "python",
            binaryWithinSubdir = "python/bin/python3.14"
        ),
        toolInfo(
            name = "nodejs",
            displayName = "Node.js",
            icon = "🟢",
            binaryName = "node",
            description = "Node.js JavaScript 运行时",
            assetPath = "terminal/node-v26.4.0-android-arm64.targz",
            extractSubdir = "node-v26.4.0-android-arm64",
            binaryWithinSubdir = "node-v26.4.0-android-arm64/bin/node"
        ),
        toolInfo(
            name = "busybox",
            displayName = "BusyBox",
            icon = "📦",
            binaryName = "busybox",
            description = "300+ 常用 Unix 命令（已内置）",
            assetPath = "terminal/busybox-arm64-static",
            extractSubdir = null,
            binaryWithinSubdir = null
        )
    )

    fun prewarm() {
    }

    /**
     * Resolves files/terminal-tools under the app's private files directory and creates it on
     * every call; mkdirs just returns false when the folder already exists, so repeated calls are
     * harmless.
     */
    fun getToolsDir(context: Context): File {
        val dir = File(context.filesDir, "terminal-tools")
        dir.mkdirs()
        return dir
    }

    /** 检查单个工具是否已就绪 */
    fun isToolReady(context: Context, toolName: String): Boolean {
        // dir is used only by the busybox branch; python and nodejs readiness comes from the
        // bridges' prepare() results, not from files under this directory.
        val dir = getToolsDir(context)
        // BusyBox counts as ready only when the file exists and is longer than 800,000 bytes, so a
        // truncated copy reports false; any unknown tool name also gives false.
        return when (toolName) {
            "python" -> PythonBridge.prepare()
            "nodejs" -> NodeBridge.prepare()
            "busybox" -> File(dir, "busybox").let { it.exists() && it.length() > 800_000L }
            else -> false
        }
    }

    /** 返回工具名 -> 是否已安装 的映射 */
    fun checkAllTools(context: Context): Map<String, Boolean> {
        // Calls isToolReady once per registered tool, so the map holds exactly the three names
        // python, nodejs and busybox.
        return tools.associate { it.name to isToolReady(context, it.name) }
    }

    /**
     * 解压工具到 files 目录。支持从 assets 中自动解压。
     */
    fun installTool(context: Context, tool: ToolInfo, dir: File, callback: (String, Int) -> Unit) {
        // Both extractSubdir and binaryWithinSubdir are checked before any file work.
        // binaryWithinSubdir already includes the subfolder, so binaryPath lies inside outDir,
        // e.g. dir/python/bin/python3.14 inside dir/python.
        val outDir = File(dir, tool.extractSubdir ?: throw Exception("Missing extractSubdir for ${tool.name}"))
        val binary = tool.binaryWithinSubdir ?: throw Exception("Missing binaryWithinSubdir for ${tool.name}")
        val binaryPath = File(dir, binary)

        // Fast path: an existing binary longer than 32 bytes counts as installed. It is made
        // executable, a launcher is added only if missing, progress jumps to 100 and no asset is
        // read; a binary of 32 bytes or less falls through to a full reinstall.
        if (binaryPath.exists()) {
            binaryPath.setExecutable(true, false)
            if (binaryPath.length() > 32L) {
                // 创建简化的可执行入口
                val launcherPath = File(dir, tool.binaryName)
                // An existing launcher is kept as it is here, whatever it points to; only the full
                // install path below replaces it.
                if (!launcherPath.exists()) {
                    linkOrWrapExecutable(binaryPath, launcherPath)
                }
                callback(tool.name, 100)
                return
            }
        }

        // Wiping outDir first keeps leftovers of an earlier partial extraction from mixing with
        // the new files.
        if (outDir.exists()) {
            outDir.deleteRecursively()
        }
        outDir.mkdirs()

        // Progress is counted on the raw asset stream beneath the gzip layer, so totalSize must be
        // the compressed asset size. It comes from expectedSizes when listed; otherwise
        // AssetManager.openFd is used, which throws for assets stored compressed in the APK.
        val totalSize = expectedSizes[tool.assetPath] ?: context.assets.openFd(tool.assetPath).use { it.length }

        val baseStream = context.assets.open(tool.assetPath)
        val progressStream = ProgressInputStream(baseStream, totalSize) { pct -> callback(tool.name, pct) }
        // Closing the tar stream at the end of use also closes the gzip, progress and asset
        // streams it wraps.
        TarArchiveInputStream(GZIPInputStream(progressStream)).use { tarIn ->
            var entry = tarIn.nextEntry
            // Set once, from the first entry name holding a slash: everything up to the first
            // slash. Example: "python/bin/python3.14" yields "python/", so that entry becomes
            // "bin/python3.14" under dir/python, matching binaryWithinSubdir.
            var stripPrefix: String? = null
            while (entry != null) {
                var entryName = entry.name
                if (stripPrefix == null && entryName.contains('/')) {
                    stripPrefix = entryName.substringBefore('/') + "/"
                }
                // Names under the prefix lose it; the entry "python/" itself becomes an empty name
                // and, being a directory, just recreates outDir. Names seen before the prefix was
                // set, or outside it, are kept unchanged.
                if (stripPrefix != null && entryName.startsWith(stripPrefix)) {
                    entryName = entryName.removePrefix(stripPrefix)
                } else if (stripPrefix != null && entryName == stripPrefix.removeSuffix("/")) {
                    entry = tarIn.nextEntry
                    continue
                }

                if (entry.isDirectory) {
                    File(outDir, entryName).mkdirs()
                } else if (entry.type == 50) {
                    // tar 类型 '2'：符号链接
                    val linkFile = File(outDir, entryName)
                    linkFile.parentFile?.mkdirs()
                    try {
                        // The link target is taken verbatim from the archive, so relative targets
                        // resolve against the link's own folder. Any failure, including an
                        // existing path, is swallowed and that link is simply absent.
                        Files.createSymbolicLink(linkFile.toPath(), Paths.get(entry.linkName))
                    } catch (_: Exception) {
                    }
                } else {
                    val target = File(outDir, entryName)
                    target.parentFile?.mkdirs()
                    // tarIn.read returns -1 at the end of the current entry, not the whole
                    // archive, so each file gets exactly its own bytes.
                    FileOutputStream(target).use { fos ->
                        val buffer = ByteArray(8192)
                        var len: Int
                        while (tarIn.read(buffer).also { len = it } != -1) {
                            fos.write(buffer, 0, len)
                        }
                    }
                    // The test runs on the stripped name, so a top-level "bin/node" has no leading
                    // "/bin/" and does not match; the main binary is made executable after the
                    // loop regardless.
                    if (entryName.contains("/bin/") || entryName.endsWith(".so")) {
                        target.setExecutable(true, false)
                    }
                }
                entry = tarIn.nextEntry
            }
        }

        // An extraction that produced no binary, or one of 32 bytes or less, throws here and
        // leaves the extracted files in place.
        if (!binaryPath.exists() || binaryPath.length() < 32L) {
            throw Exception("Binary $binary not found or too small after extraction")
        }

        binaryPath.setExecutable(true, false)
        // Unlike the fast path, the launcher is replaced unconditionally after a fresh extraction.
        linkOrWrapExecutable(binaryPath, File(dir, tool.binaryName))
        callback(tool.name, 100)
    }

    /**
     * Tries a symlink from launcher to the absolute target; if that fails, it writes a sh script
     * that execs the target and forwards every argument. "$@" stays literal because $ followed by
     * @ is not a Kotlin template.
     */
    private fun linkOrWrapExecutable(target: File, launcher: File) {
        if (launcher.exists()) {
            // Removing the old launcher is needed because Files.createSymbolicLink throws when the
            // path already exists.
            launcher.delete()
        }
        try {
            Files.createSymbolicLink(launcher.toPath(), target.toPath())
        } catch (_: Exception) {
            launcher.writeText("#!/system/bin/sh\nexec \"${target.absolutePath}\" \"$@\"\n")
            launcher.setExecutable(true, false)
        }
    }

    /** 从 assets 复制单个工具文件 */
    fun copyAsset(context: Context, tool: ToolInfo, dir: File, callback: (String, Int) -> Unit): File {
        // The single-file asset is written to dir/binaryName, overwriting any existing file, and
        // the same File is returned.
        val outFile = File(dir, tool.binaryName)
        val totalSize = expectedSizes[tool.assetPath] ?: context.assets.openFd(tool.assetPath).use { it.length }
        context.assets.open(tool.assetPath).use { input ->
            FileOutputStream(outFile).use { output ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                var totalRead: Long = 0
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    totalRead += bytesRead
                    // The callback fires after every buffer read. Example with the BusyBox size
                    // 1,498,688: the first 8,192 bytes give 819,200 / 1,498,688 = 0, and 749,344
                    // bytes read give exactly 50.
                    val percent = (totalRead * 100 / totalSize).toInt()
                    callback(tool.name, percent)
                }
            }
        }
        outFile.setExecutable(true, false)
        return outFile
    }

    /**
     * 为 BusyBox 创建常用命令符号链接。
     */
    fun createBusyboxLinks(busybox: File, dir: File) {
        // The whole loop sits in one try, so any failure is logged rather than thrown, and links
        // created before the failure remain.
        try {
            val commands = listOf(
                "cp", "mv", "rm", "mkdir", "touch",
                "cat", "chmod", "chown", "grep", "sed", "awk",
                "cut", "sort", "uniq", "head", "tail",
                "find", "tar", "gzip", "gunzip",
                "zip", "unzip", "wget", "curl",
                "ping", "telnet", "ps", "kill",
                "mount", "df", "du", "strings",
                "hexdump", "base64", "tr", "diff",
                "patch", "ls", "echo", "printf",
                "which", "env", "test", "wc", "tee",
                "date", "sleep", "time",
                "xargs", "dirname", "basename",
                "realpath", "readlink",
                "md5sum", "sha1sum", "sha256sum", "sha512sum"
            )
            var count = 0
            for (cmd in commands) {
                val link = File(dir, cmd)
                // A file that already exists under a command name is left alone and not counted,
                // so count reports only new entries.
                if (!link.exists()) {
                    try {
                        Files.createSymbolicLink(link.toPath(), busybox.toPath())
                    } catch (_: Exception) {
                        // The fallback script passes cmd as the first argument so BusyBox picks
                        // that applet; $busybox inserts File.toString, i.e. the path as given to
                        // this method.
                        link.writeText("#!/system/bin/sh\nexec \"$busybox\" $cmd \"$@\"\n")
                        link.setExecutable(true, false)
                    }
                    count++
                }
            }
            Logger.log("I", "BusyBox: installed $count command links")
        } catch (e: Exception) {
            Logger.error("BusyBox: failed to install links", e)
        }
    }

    /**
     * 在 files/.wrappers/ 下创建 shell 包装器脚本。
     */
    fun createSelinuxWrappers(dir: File, busybox: File) {
        // Without the BusyBox binary nothing happens, and any existing .wrappers folder is kept.
        if (!busybox.exists()) return
        val wrapperDir = File(dir, ".wrappers")
        try {
            // The folder is rebuilt from scratch on every call, so wrappers for names no longer
            // listed disappear.
            if (wrapperDir.exists()) wrapperDir.deleteRecursively()
            wrapperDir.mkdirs()

            // Same names as createBusyboxLinks, plus busybox itself and five more at the end.
            val commands = listOf(
                "busybox", "cp", "mv", "rm", "mkdir", "touch",
                "cat", "chmod", "chown", "grep", "sed", "awk",
                "cut", "sort", "uniq", "head", "tail",
                "find", "tar", "gzip", "gunzip",
                "zip", "unzip", "wget", "curl",
                "ping", "telnet", "ps", "kill",
                "mount", "df", "du", "strings",
                "hexdump", "base64", "tr", "diff",
                "patch", "ls", "echo", "printf",
                "which", "env", "test", "wc", "tee",
                "date", "sleep", "time",
                "xargs", "dirname", "basename",
                "realpath", "readlink",
                "md5sum", "sha1sum", "sha256sum", "sha512sum",
                "nohup", "setsid", "chcon", "restorecon", "runcon"
            )
            var count = 0
            for (cmd in commands) {
                val wrapper = File(wrapperDir, cmd)
                // The busybox wrapper forwards arguments unchanged; every other wrapper inserts
                // its own name as the applet. Both use the absolute path, so they work from any
                // working directory.
                val script = if (cmd == "busybox") {
                    "#!/system/bin/sh\nexec \"${busybox.absolutePath}\" \"$@\"\n"
                } else {
                    "#!/system/bin/sh\nexec \"${busybox.absolutePath}\" $cmd \"$@\"\n"
                }
                wrapper.writeText(script)
                wrapper.setExecutable(true, false)
                count++
            }
            Logger.log("I", "SELinux: created $count shell wrappers in $wrapperDir")
        } catch (e: Exception) {
            Logger.error("SELinux: failed to create shell wrappers", e)
        }
    }

    /**
     * 修复 SELinux 上下文，使工具可以执行。
     */
    suspend fun fixSelinuxContext(dir: File) {
        try {
            // Branch choice: granted root goes to restoreRootContext; otherwise, when
            // RootUtil.hasRoot() is false, the plain app process runs restorecon; in the remaining
            // case the shell-level commands run through runCommandTimed.
            val hasRoot = RootUtil.checkRoot() && RootUtil.isRootGranted()
            val hasElevation = RootUtil.hasRoot()
            val busybox = File(dir, "busybox")

            if (hasRoot) {
                // Root 可用：使用提权方式修复
                Logger.log("I", "SELinux: Root available, using elevated restorecon/chcon")
                restoreRootContext(dir, busybox)
            } else if (!hasElevation) {
                // 无任何提权方式时，尝试 ProcessBuilder 作为后备方案
                Logger.log("W", "SELinux: no elevation available, trying ProcessBuilder (may fail on strict SELinux)")
                restoreSelinuxContext(dir, busybox)
            } else {
                Logger.log("I", "SELinux: shell privilege available, using shell-level restorecon/chcon")
                restoreShellContext(dir, busybox)
            }

            // These run after whichever branch ran, whatever its outcome. The order matters
            // because verifyBusyboxExecutable tries the .wrappers/busybox script that
            // createSelinuxWrappers writes.
            createSelinuxWrappers(dir, busybox)
            verifyBusyboxExecutable(dir, busybox)
        } catch (e: Exception) {
            // Every failure is only logged, so callers get no signal that relabeling or
            // verification failed.
            Logger.error("SELinux: fix context failed", e)
        }
    }

    /**
     * Shell 权限下修复文件上下文
     */
    private suspend fun restoreShellContext(dir: File, busybox: File) {
        // A recursive restorecon is tried first; if it succeeds, the chcon steps are skipped.
        var result = RootUtil.runCommandTimed("restorecon -R \"${dir.absolutePath}\" 2>&1")
        if (result.isSuccess()) {
            Logger.log("I", "SELinux: shell restorecon success")
            return
        }
        // When restorecon fails, busybox is relabeled alone, and only if that works is every
        // regular file directly in dir relabeled. -maxdepth 1 leaves the tool subfolders out, and
        // the find result is ignored.
        if (busybox.exists()) {
            result = RootUtil.runCommandTimed("chcon u:object_r:shell_exec:s0 \"${busybox.absolutePath}\" 2>&1")
            if (result.isSuccess()) {
                Logger.log("I", "SELinux: shell chcon success for busybox")
            } else {
                return
            }
            // The Kotlin "\\;" reaches the shell as \; so find receives the literal ";" that ends
            // -exec.
            RootUtil.runCommandTimed("find \"${dir.absolutePath}\" -maxdepth 1 -type f -exec chcon u:object_r:shell_exec:s0 {} \\; 2>&1")
        }
    }

    /**
     * Root 权限下使用提权方式修复文件上下文
     */
    private suspend fun restoreRootContext(dir: File, busybox: File) {
        // On restorecon success this returns at once, so the per-tool bin fixes below run only
        // when restorecon failed.
        var result = RootUtil.runCommand("restorecon -R \"${dir.absolutePath}\" 2>&1")
        if (result.isSuccess()) {
            Logger.log("I", "SELinux: Root restorecon success")
            return
        }

        Logger.log("W", "SELinux: Root restorecon failed (exit=${result.exitCode}), trying chcon...")

        // A chcon failure is logged but does not stop the method; the bin fixes below still run.
        if (busybox.exists()) {
            result = RootUtil.runCommand("chcon u:object_r:shell_exec:s0 \"${busybox.absolutePath}\" 2>&1")
            if (result.isSuccess()) {
                Logger.log("I", "SELinux: Root chcon success for busybox")
                RootUtil.runCommand("find \"${dir.absolutePath}\" -maxdepth 1 -type f -exec chcon u:object_r:shell_exec:s0 {} \\; 2>&1")
            } else {
                Logger.log("W", "SELinux: Root chcon failed: ${result.stderr.take(100)}")
            }
        }

        // These names must match the extractSubdir values in tools; if a tool's folder name
        // changes, this list has to change with it.
        val dirsToFix = listOf("python", "node-v26.4.0-android-arm64")
        for (tool in dirsToFix) {
            val toolBin = File(dir, "$tool/bin")
            if (toolBin.exists()) {
                // chmod 755 and then chcon are applied to every regular file under bin, nested
                // ones included; -type f skips the symlinks extracted from the archives.
                RootUtil.runCommand("find \"${toolBin.absolutePath}\" -type f -exec chmod 755 {} \\; 2>&1")
                RootUtil.runCommand("find \"${toolBin.absolutePath}\" -type f -exec chcon u:object_r:shell_exec:s0 {} \\; 2>&1")
            }
        }
    }

    /**
     * 测试 BusyBox 能否执行，并据此设置 busyboxPath
     */
    private suspend fun verifyBusyboxExecutable(dir: File, busybox: File) {
        // Candidates are tried in this order: /data/local/tmp/bb through sh -c, then directly; the
        // binary in dir; a root-piped copy to /data/local/tmp/bb; the .wrappers script. If none
        // works, busyboxPath ends up null.
        if (!busybox.exists()) return

        val fallback = File("/data/local/tmp/bb")
        if (fallback.exists()) {
            // In a POSIX sh pipeline the exit status is that of the last command, here head.
            val testResult = runShell("/system/bin/sh -c '/data/local/tmp/bb --list 2>&1 | head -3'")
            if (testResult.exitCode == 0) {
                Logger.log("I", "SELinux: /data/local/tmp/bb is executable (via sh wrapper)")
                BusyboxInstaller.busyboxPath = null
                return
            }
            // runShell already wraps its command in sh -c, so this variant drops the explicit
            // inner shell.
            val testDirect = runShell("/data/local/tmp/bb --list 2>&1 | head -3")
            if (testDirect.exitCode == 0) {
                Logger.log("I", "SELinux: /data/local/tmp/bb is executable (direct)")
                BusyboxInstaller.busyboxPath = null
                return
            }
        }

        // Only a passing test of the binary in dir stores its absolute path; the
        // /data/local/tmp/bb successes above store null.
        val testPath = runShell("/system/bin/sh -c '${busybox.absolutePath} --list 2>&1 | head -3'")
        if (testPath.exitCode == 0) {
            Logger.log("I", "SELinux: busybox is executable (test passed)")
            BusyboxInstaller.busyboxPath = busybox.absolutePath
            return
        }

        Logger.log("W", "SELinux: busybox not executable (exit=${testPath.exitCode}): ${testPath.stderr.take(100)}")

        // This step runs only with granted root. The commands that follow assume that
        // RootUtil.sendBytes placed the bytes at /data/local/tmp/bb.
        val hasRootQuick = RootUtil.checkRoot() && RootUtil.isRootGranted()
        if (hasRootQuick) {
            Logger.log("I", "SELinux: trying to copy busybox to /data/local/tmp/ via Root stdin pipe")
            val binaryData = busybox.readBytes()
            val pipeResult = RootUtil.sendBytes(binaryData)
            if (pipeResult.isSuccess()) {
                // Appending "echo EXIT=$?" prints restorecon's own status, since the command's
                // overall status would be echo's. The last "EXIT=" line is parsed: "EXIT=0" gives
                // 0, and a missing or unparsable line gives -1. $? stays literal in the Kotlin
                // string.
                val restoreResult = RootUtil.runCommand("restorecon -F /data/local/tmp/bb 2>&1; echo EXIT=$?")
                val restoreExit = restoreResult.stdout.lines()
                    .findLast { it.startsWith("EXIT=") }
                    ?.removePrefix("EXIT=")
                    ?.toIntOrNull() ?: -1
                if (restoreExit == 0) {
                    Logger.log("I", "SELinux: restorecon -F on /data/local/tmp/bb succeeded")
                } else {
                    // The chcon result is ignored; the exec tests below decide the outcome.
                    RootUtil.runCommand("chcon u:object_r:shell_exec:s0 /data/local/tmp/bb 2>&1")
                }
                // The copy is tested first as root, then as the app process, and either success
                // stores null.
                val fallbackTest = RootUtil.runCommand(
                    "/system/bin/sh -c '/data/local/tmp/bb --list 2>&1 | head -3'"
                )
                if (fallbackTest.isSuccess()) {
                    Logger.log("I", "SELinux: busybox works from /data/local/tmp/bb (via Root su)")
                    BusyboxInstaller.busyboxPath = null
                    return
                }
                val appTest = runShell("/system/bin/sh -c '/data/local/tmp/bb --list 2>&1 | head -3'")
                if (appTest.exitCode == 0) {
                    Logger.log("I", "SELinux: busybox works from /data/local/tmp/bb (via app process)")
                    BusyboxInstaller.busyboxPath = null
                    return
                }
                Logger.log("W", "SELinux: /data/local/tmp/bb exists but not executable (SELinux blocks exec)")
            }
        }

        // As a last resort the wrapper script is tested; on success busyboxPath points at the sh
        // script rather than at the binary.
        val wrapperPath = File(dir, ".wrappers/busybox")
        if (wrapperPath.exists()) {
            val wrapperTest = runShell("${wrapperPath.absolutePath} --list 2>&1 | head -3")
            if (wrapperTest.exitCode == 0) {
                Logger.log("I", "SELinux: .wrappers/busybox wrapper works")
                BusyboxInstaller.busyboxPath = wrapperPath.absolutePath
                return
            }
        }

        Logger.log("W", "SELinux: BusyBox execution test failed; no executable path selected")
        BusyboxInstaller.busyboxPath = null
    }

    /**
     * Root 授权后重试 SELinux 修复
     */
    suspend fun retryFix(context: Context) {
        // retryFix requires the BusyBox binary in the tools directory; without it nothing is
        // retried.
        val dir = getToolsDir(context)
        val busybox = File(dir, "busybox")
        if (!busybox.exists()) {
            Logger.log("W", "SELinux: retry skipped, busybox not found")
            return
        }

        Logger.log("I", "SELinux: retrying fix (Root should be authorized now)")
        // fixSelinuxContext already verifies once; the copy then runs, and the second verify makes
        // busyboxPath reflect the state after the copy.
        fixSelinuxContext(dir)
        copyBusyboxToTmpViaRoot(busybox)
        verifyBusyboxExecutable(dir, busybox)
    }

    /**
     * 通过 Root 用 stdin pipe 方式复制 BusyBox 到 /data/local/tmp/。
     */
    private suspend fun copyBusyboxToTmpViaRoot(busybox: File) {
        // Copying needs both a present and a granted root, checked the same way as in
        // fixSelinuxContext.
        val hasRoot = RootUtil.checkRoot() && RootUtil.isRootGranted()
        if (!hasRoot) {
            Logger.log("W", "SELinux: copyBusyboxToTmp skipped, Root not authorized")
            return
        }

        try {
            Logger.log("I", "SELinux: copying busybox to /data/local/tmp/bb via Root stdin pipe")

            val binaryData = busybox.readBytes()
            val size = binaryData.size
            val sourcePath = busybox.absolutePath
            Logger.log("I", "SELinux: read $size bytes from $sourcePath")

            val pipeResult = RootUtil.sendBytes(binaryData)

            if (!pipeResult.isSuccess()) {
                Logger.log("W", "SELinux: pipe to /data/local/tmp/bb failed: " + pipeResult.stderr.take(100))
                return
            }

            Logger.log("I", "SELinux: busybox piped to /data/local/tmp/bb successfully (" + binaryData.size + " bytes)")

            // `\$5` escapes the Kotlin template, so awk gets its fifth field. The byte count of
            // the file is compared with that field, and a mismatch is only logged.
            val sizeCheck = RootUtil.runCommand("ls -l /data/local/tmp/bb 2>&1 | awk '{print \$5}'")
            if (sizeCheck.isSuccess() && sizeCheck.stdout.toIntOrNull() == binaryData.size) {
                Logger.log("I", "SELinux: /data/local/tmp/bb size matches (${binaryData.size} bytes)")
            } else {
                Logger.log("W", "SELinux: /data/local/tmp/bb size mismatch! expected=${binaryData.size}, got=${sizeCheck.stdout}")
            }

            // The same status-echo trick: the "RC_EXIT=" line carries restorecon's exit code, and
            // -1 means the line was missing or unparsable.
            val restoreResult = RootUtil.runCommand("restorecon -F /data/local/tmp/bb 2>&1; echo RC_EXIT=$?")
            val restoreExit = restoreResult.stdout.lines()
                .findLast { it.startsWith("RC_EXIT=") }
                ?.removePrefix("RC_EXIT=")
                ?.toIntOrNull() ?: -1

            if (restoreExit == 0) {
                Logger.log("I", "SELinux: restorecon -F on /data/local/tmp/bb succeeded")
            } else {
                Logger.log("W", "SELinux: restorecon -F failed (exit=$restoreExit), trying chcon...")
                val chconResult = RootUtil.runCommand(
                    "chcon u:object_r:shell_exec:s0 /data/local/tmp/bb 2>&1; echo CHCON_EXIT=$?"
                )
                val chconExit = chconResult.stdout.lines()
                    .findLast { it.startsWith("CHCON_EXIT=") }
                    ?.removePrefix("CHCON_EXIT=")
                    ?.toIntOrNull() ?: -1
                // chcon counts as successful only when its exit code is 0 and its output has no
                // "Permission denied" text.
                if (chconExit == 0 && !chconResult.stdout.contains("Permission denied")) {
                    Logger.log("I", "SELinux: chcon on /data/local/tmp/bb succeeded")
                } else {
                    Logger.log("W", "SELinux: chcon also failed on Huawei device (expected)")
                }
            }

            val ctxCheck = RootUtil.runCommand(
                "ls -laZ /data/local/tmp/bb 2>&1"
            )
            // The first line containing "u:object_r" is logged whole, or "unknown" when there is
            // none; the value is used for logging only.
            val context = ctxCheck.stdout.lines()
                .firstOrNull { it.contains("u:object_r") }
                ?: "unknown"
            Logger.log("I", "SELinux: /data/local/tmp/bb context: $context")

            val execTest = RootUtil.runCommand(
                "/system/bin/sh -c '/data/local/tmp/bb --list 2>&1 | head -3'"
            )
            // All three outcomes below store null, so this method reports success only through the
            // log, never through busyboxPath.
            if (execTest.isSuccess()) {
                Logger.log("I", "SELinux: /data/local/tmp/bb is executable (via Root su)")
                BusyboxInstaller.busyboxPath = null
            } else {
                val appExecTest = runShell(
                    "/system/bin/sh -c '/data/local/tmp/bb --list 2>&1 | head -3'"
                )
                if (appExecTest.exitCode == 0) {
                    Logger.log("I", "SELinux: /data/local/tmp/bb is executable (via app process)")
                    BusyboxInstaller.busyboxPath = null
                } else {
                    Logger.log("W", "SELinux: /data/local/tmp/bb not executable: Root exit=${execTest.exitCode}, app exit=${appExecTest.exitCode}")
                    BusyboxInstaller.busyboxPath = null
                }
            }
        } catch (e: Exception) {
            // Failures such as reading the file are logged, not thrown, so retryFix continues to
            // its final verify.
            Logger.error("SELinux: copyBusyboxToTmpViaRoot exception", e)
        }
    }

    /**
     * 以应用进程身份通过 /system/bin/sh -c 运行命令
     */
    private fun runShell(command: String): ShellResult {
        // Output is trimmed, with stdout read to the end before stderr. Any exception, such as a
        // failed start, becomes exit code -1 with the message as stderr, so callers only need to
        // compare exitCode.
        return try {
            val p = ProcessBuilder("/system/bin/sh", "-c", command)
                .redirectErrorStream(false)
                .start()
            val stdout = p.inputStream.bufferedReader().readText().trim()
            val stderr = p.errorStream.bufferedReader().readText().trim()
            val exitCode = p.waitFor()
            ShellResult(exitCode, stdout, stderr)
        } catch (e: Exception) {
            ShellResult(-1, "", e.message ?: "Unknown error")
        }
    }

    /**
     * 通过 ProcessBuilder 运行 restorecon。
     */
    private fun restoreSelinuxContext(dir: File, busybox: File) {
        // The same steps as restoreShellContext, but run as the app process through runShell; a
        // failed chcon is not logged here.
        val cmd = "restorecon -R \"${dir.absolutePath}\" 2>&1"
        val result = runShell(cmd)

        if (result.exitCode == 0) {
            Logger.log("I", "SELinux: ProcessBuilder restorecon success")
            return
        }

        if (busybox.exists()) {
            val chconResult = runShell("chcon u:object_r:shell_exec:s0 \"${busybox.absolutePath}\" 2>&1")
            if (chconResult.exitCode == 0) {
                Logger.log("I", "SELinux: ProcessBuilder chcon success for busybox")
                runShell("find \"${dir.absolutePath}\" -maxdepth 1 -type f -exec chcon u:object_r:shell_exec:s0 {} \\; 2>&1")
            }
        }
    }
}
