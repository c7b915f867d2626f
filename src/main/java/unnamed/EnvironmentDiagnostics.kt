/*
 * Runs a fixed series of environment probes and records six pass/fail CheckResult entries: BusyBox
 * in the tools dir, /data/local/tmp/ writability, root state, execution uid, an elevated echo, and
 * terminal tool installation. Alongside the entries it builds a text report in one StringBuilder.
 * The fallback BusyBox path and the BusyBox run test add no entry, and the run test's report text
 * is cut off again. The four callbacks fire only after every probe has run, in this order: check
 * list, all-pass flag, summary text, then done.
 */
package unnamed

import android.content.Context
import android.os.Build
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 封装清风环境诊断功能。
 */
object EnvironmentDiagnostics {

    /**
     * 执行完整的清风环境诊断。
     */
    suspend fun check(
        context: Context,
        isChinese: Boolean,
        onCheckList: (List<CheckResult>) -> Unit,
        onAllPass: (Boolean) -> Unit,
        onSummary: (String) -> Unit,
        onDiagnosticDone: () -> Unit
    ) {
        val results = mutableListOf<CheckResult>()
        val sb = StringBuilder()
        // Prints the time of day only, formatted with the device's default locale.
        val timeFmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

        sb.appendLine("═══ 清风环境诊断 ═══")
        sb.appendLine("时间: ${timeFmt.format(Date())}")
        sb.appendLine("设备: ${Build.MODEL} (${Build.VERSION.RELEASE})")

        // ──── 1. BusyBox 工具 ────
        sb.append("\n\n── 1. BusyBox 工具 ──\n")
        val bbDir = BusyboxInstaller.getToolsDir(context)
        val bbBin = File(bbDir, "busybox")
        val bbExists = bbBin.exists()
        val bbSize = if (bbExists) bbBin.length() else 0L
        sb.appendLine("   路径: ${bbBin.absolutePath}")
        sb.appendLine("   存在: $bbExists")
        if (bbExists) sb.appendLine("   大小: ${bbSize / 1024}KB")
        // Passes only when the file exists and is non-empty. Size uses integer division, so
        // 1,500,000 bytes shows as 1464KB, and a 500-byte file shows 0KB yet still passes.
        results.add(CheckResult("BusyBox", bbExists && bbSize > 0, if (bbExists) "${bbSize / 1024}KB" else if (isChinese) "未找到" else "missing"))

        // ──── 2. BusyBox 备用路径 ────
        sb.appendLine("── 2. BusyBox 备用 ──")
        val fallback = BusyboxInstaller.busyboxPath
        // A null busyboxPath counts as not existing. This section writes report lines only and
        // adds no CheckResult.
        val fallbackExists = if (fallback != null) File(fallback).exists() else false
        sb.appendLine("   路径: ${fallback ?: "无"}")
        sb.appendLine("   存在: $fallbackExists")

        // ──── 3. /data/local/tmp/ 可写性 ────
        sb.appendLine("── 3. /data/local/tmp/ 可写性 ──")
        var tmpWritable = false
        var tmpOutput = ""
        try {
            val result = CommandExecutor.execute(
                cmd = "/system/bin/sh -c 'test -w /data/local/tmp/ && echo Y || echo N'"
            )
            // Only an exact "Y" after trimming counts as writable; empty or any other output means
            // not writable.
            tmpWritable = result.stdout.trim() == "Y"
            tmpOutput = if (tmpWritable) "可写" else
                "不可写，stdout: ${result.stdout.trim()}, stderr: ${result.stderr.take(80)}"
        } catch (e: Exception) {
            // On an exception tmpWritable stays false, and the message is cut to 80 characters.
            tmpOutput = "异常: ${e.message?.take(80)}"
        }

        // Retries with elevation only when the plain test failed and hasRoot reports a channel. If
        // that retry fails, does not print "Y", or throws, the earlier tmpOutput is kept.
        if (!tmpWritable && RootShell.hasRoot(context)) {
            try {
                // Uses executeWithRoot when rooted and authorized, otherwise executeAsRoot.
                val rootResult = if (RootShell.isRooted() && RootShell.isAuthorized())
                    RootShell.executeWithRoot("test -w /data/local/tmp/ && echo Y || echo N")
                else RootShell.executeAsRoot("test -w /data/local/tmp/ && echo Y || echo N")
                if (rootResult.isSuccess && rootResult.stdout.trim() == "Y") {
                    tmpWritable = true
                    tmpOutput = "普通进程不可写，Root 提权后可写"
                }
            } catch (_: Exception) { /* ignore */ }
        }

        sb.appendLine("   结果: $tmpOutput")
        results.add(CheckResult(
            if (isChinese) "/data/local/tmp/ 可写" else "/data/local/tmp/ writable",
            tmpWritable,
            if (tmpWritable) (if (isChinese) "可写" else "OK") else (if (isChinese) "不可写" else "NOT writable")
        ))

        // ──── 4. Root 权限 ────
        sb.appendLine("── 4. Root 权限 ──")
        val isRooted = RootShell.isRooted()
        val isAuthorized = RootShell.isAuthorized()
        val suAvailable = RootShell.isSuAvailable(context)
        sb.appendLine("   su 可用: $suAvailable")
        sb.appendLine("   Root 可用: $isRooted")
        sb.appendLine("   Root 已授权: $isAuthorized")
        // The pass flag depends on isRooted alone; isAuthorized only picks the detail text between
        // authorized and requesting.
        results.add(CheckResult(
            if (isChinese) "Root 权限" else "Root Access",
            isRooted,
            if (isRooted) (if (isAuthorized) (if (isChinese) "已授权" else "authorized") else (if (isChinese) "请求中" else "requesting")) else (if (isChinese) "未授权" else "not authorized")
        ))

        // ──── 5. Root 执行身份测试 ────
        sb.appendLine("── 5. Root 执行身份 ──")
        val isUid0 = RootShell.isRootExecution()
        val uid = RootShell.getCurrentUid()
        sb.appendLine("   UID: $uid")
        sb.appendLine("   Root 执行: $isUid0 (su uid=0=$isUid0)")
        // The detail text is Chinese whatever isChinese is.
        results.add(CheckResult(
            if (isChinese) "Root 状态" else "Shell Privilege",
            isUid0,
            if (isUid0) "root 已授权" else "root 未授权"
        ))

        // ──── 6. 提权执行测试 ────
        sb.appendLine("── 6. 提权执行测试 ──")
        val hasElevation = RootShell.hasRoot(context)
        sb.appendLine("   有提权通道: $hasElevation")
        var elevatedOk = false
        var elevatedOutput = ""
        if (hasElevation) {
            try {
                // Chooses the su channel first, then the uid-0 shell. When a channel exists but
                // neither case holds, the result is null, so the report shows exit=null and the
                // check fails.
                val eResult = if (isRooted && isAuthorized) {
                    sb.appendLine("   通道: Root (su)")
                    RootShell.executeWithRoot("echo ok")
                } else if (isUid0) {
                    sb.appendLine("   通道: Shell")
                    RootShell.executeAsRoot("echo ok")
                } else {
                    null
                }
                // The null-safe comparison makes a null result count as failure.
                elevatedOk = eResult?.isSuccess == true
                elevatedOutput = "${if (elevatedOk) "成功" else "失败"} (exit=${eResult?.exitCode}, err=${eResult?.stderr?.take(60)})"
            } catch (e: Exception) {
                elevatedOutput = "异常: ${e.message?.take(60)}"
            }
        } else {
            elevatedOutput = "无提权通道可用"
        }
        sb.appendLine("   结果: $elevatedOutput")
        // Failure detail separates having no channel at all from a channel whose echo failed.
        results.add(CheckResult(
            if (isChinese) "提权执行" else "Elevated Exec",
            elevatedOk,
            if (elevatedOk) (if (isChinese) "正常" else "OK") else if (!hasElevation) (if (isChinese) "无提权通道" else "no elevation") else if (isChinese) "失败" else "failed"
        ))

        // ──── 7. 终端工具安装状态 ────
        sb.appendLine("── 7. 终端工具安装 ──")
        val status = BusyboxInstaller.checkAllTools(context)
        // An empty status map makes allInstalled true and prints 0/0.
        val allInstalled = status.values.all { it }
        val installedCount = status.count { it.value }
        val totalTools = status.size
        for ((name, installed) in status) {
            sb.appendLine("   $name: ${if (installed) "✅" else "❌"}")
        }
        sb.appendLine("   合计: $installedCount/$totalTools")
        results.add(CheckResult(
            if (isChinese) "终端工具" else "Terminal Tools",
            allInstalled,
            "$installedCount/$totalTools ${if (isChinese) "已安装" else "installed"}"
        ))

        // ──── 8. BusyBox 执行可用性 ────
        // 该段输出写入后会被截断，不进入报告，也不计入检查项
        var bbWorks = false
        var bbOutput = ""
        // Marks where section 8 starts, so that setLength(startLen) later drops everything this
        // section appended to the report.
        val startLen = sb.length
        sb.append("")

        if (bbExists) {
            try {
                val r = CommandExecutor.execute(
                    cmd = "/system/bin/sh -c '${bbBin.absolutePath} echo test 2>&1 || echo FAIL'"
                )
                // Counts as working unless stdout contains FAIL or stderr contains "denied"; both
                // notes can be added to the restricted output.
                bbWorks = !r.stdout.contains("FAIL") && !r.stderr.contains("denied")
                if (bbWorks) {
                    bbOutput = "正常执行"
                } else {
                    bbOutput = "受限"
                    if (r.stderr.contains("denied")) bbOutput += " (execution denied)"
                    if (r.stdout.contains("FAIL") && r.stderr.isBlank()) bbOutput += " (执行失败)"
                }
            } catch (e: Exception) {
                bbOutput = "异常: ${e.message?.take(60)}"
            }
        } else {
            bbOutput = if (isChinese) "BusyBox 不存在，跳过" else "BusyBox missing, skip"
        }

        sb.appendLine("   结果: $bbOutput")
        // Truncates back to startLen, so bbOutput never appears in the summary and no CheckResult
        // is added for this section.
        sb.setLength(startLen)

        // ──── 汇总 ────
        sb.appendLine()
        sb.appendLine("═══ 诊断结果 ═══")
        // Counts only entries whose passed is exactly true, and failCount only entries exactly
        // false. For example, 4 passing of 6 prints "通过: 4 / 6" followed by the two failures.
        val passCount = results.count { it.passed == true }
        val failCount = results.count { it.passed == false }
        sb.appendLine("通过: $passCount / ${results.size}")
        if (failCount > 0) {
            sb.appendLine("失败: $failCount")
            sb.appendLine("异常项:")
            for (r in results.filter { it.passed == false }) {
                // Lists each failed entry with its output, or "未知" when output is null.
                sb.appendLine("  ❌ ${r.label}: ${r.output ?: "未知"}")
            }
        }
        sb.appendLine("═══ END ═══")

        // toList hands the callback a separate list rather than the mutable one.
        onCheckList(results.toList())
        // True only when all six entries passed.
        onAllPass(results.all { it.passed == true })
        onSummary(sb.toString())
        // Called last, after the list, flag and summary have been delivered.
        onDiagnosticDone()
    }
}
