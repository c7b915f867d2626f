/*
 * Compares two APK files given by path and returns a plain-text report as a single text tool
 * result. execute validates the two paths, reads each archive's entry table through readEntries,
 * and sorts entry names into added, removed and modified sets by set difference and CRC
 * comparison. It then appends permission differences from readPerms and version info loaded
 * through ApkModule. Errors in the zip phase become an error result through errorResult, while
 * permission and version failures only shorten the report.
 */
package com.quanebex.bunservice.dexmodule

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.ToolEngine
import com.reandroid.apk.ApkModule
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** APK 差异对比：后门检测/看版本变化。 */
class ApkDiffEngine : ToolEngine {
    override val heavy = true
    override val tool: McpTool = McpTool(
        name = "apk_diff",
        description = "【APK 差异对比】比较两个 APK 的差异：新增/删除/变化的文件条目、权限增减、版本变化。" +
            "适合看版本更新改了什么、找新增的 so/dex/后门、对比原版与破解版差异。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("pathA") {
                    put("type", "string")
                    put("description", "第一个 APK 文件路径（旧版）")
                }
                putJsonObject("pathB") {
                    put("type", "string")
                    put("description", "第二个 APK 文件路径（新版）")
                }
                putJsonObject("includeComponents") {
                    put("type", "boolean")
                    put("description", "是否对比四大组件差异（默认 false，较慢）")
                }
            }
        },
    )

    /**
     * Only crc decides whether an entry changed; size is carried just to print the uncompressed
     * sizes in the modified list.
     */
    private data class Entry(val name: String, val size: Long, val crc: Long)

    /**
     * Directory entries are skipped and a repeated name keeps the last entry read; ZipFile is
     * closed by use, and a read failure propagates to the catch in execute.
     */
    private fun readEntries(f: java.io.File): Map<String, Entry> {
        val m = mutableMapOf<String, Entry>()
        java.util.zip.ZipFile(f).use { z ->
            z.entries().asSequence().forEach { e ->
                if (!e.isDirectory) m[e.name] = Entry(e.name, e.size, e.crc)
            }
        }
        return m
    }

    /**
     * The outer runCatching turns a load failure into an empty set, while the inner one keeps any
     * permissions already collected if reading the manifest fails partway. An empty set on one
     * side makes every permission of the other side show as added or removed.
     */
    private fun readPerms(f: java.io.File): Set<String> = runCatching {
        val apk = ApkModule.loadApkFile(f)
        val s = mutableSetOf<String>()
        runCatching { apk.androidManifest.usesPermissions.forEach { s.add(it) } }
        s
    }.getOrDefault(emptySet())

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        if (arguments == null) return errorResult("Missing arguments")
        val pA = arguments["pathA"]?.jsonPrimitive?.content
            ?: return errorResult("Missing required parameter: pathA")
        val pB = arguments["pathB"]?.jsonPrimitive?.content
            ?: return errorResult("Missing required parameter: pathB")
        val fA = java.io.File(pA); val fB = java.io.File(pB)
        if (!fA.isFile) return errorResult("File not found: $pA")
        if (!fB.isFile) return errorResult("File not found: $pB")

        return try {
            val entA = readEntries(fA)
            val entB = readEntries(fB)

            // Example: A has a, b, c and B has b, c, d with b's CRC differing, which gives added
            // {d}, removed {a}, modified [b] and one unchanged entry.
            val added = entB.keys - entA.keys
            val removed = entA.keys - entB.keys
            val common = entA.keys.intersect(entB.keys)
            // The !! cannot hit null because common holds only names present in both maps; an
            // entry with equal CRC counts as unchanged even if its size differs.
            val modified = common.filter { entA[it]!!.crc != entB[it]!!.crc }

            val sb = StringBuilder()
            sb.appendLine("=== APK 差异对比 ===")
            sb.appendLine("A（旧）: ${fA.name} (${fA.length()} bytes)")
            sb.appendLine("B（新）: ${fB.name} (${fB.length()} bytes)")
            sb.appendLine()
            sb.appendLine("=== 文件统计 ===")
            sb.appendLine("新增: ${added.size} 个")
            sb.appendLine("删除: ${removed.size} 个")
            sb.appendLine("变化: ${modified.size} 个")
            // Unchanged is derived rather than stored: shared names minus those whose CRC differs.
            sb.appendLine("不变: ${common.size - modified.size} 个")
            sb.appendLine()

            if (added.isNotEmpty()) {
                sb.appendLine("=== 新增文件 ===")
                added.sorted().forEach { sb.appendLine("  + $it") }
                sb.appendLine()
            }
            if (removed.isNotEmpty()) {
                sb.appendLine("=== 删除文件 ===")
                removed.sorted().forEach { sb.appendLine("  - $it") }
                sb.appendLine()
            }
            if (modified.isNotEmpty()) {
                sb.appendLine("=== 变化文件 ===")
                modified.sorted().forEach { n ->
                    val sA = entA[n]!!.size; val sB = entB[n]!!.size
                    sb.appendLine("  ~ $n (${sA}→${sB} bytes)")
                }
                sb.appendLine()
            }

            // 权限对比
            val permsA = readPerms(fA); val permsB = readPerms(fB)
            val addedPerms = permsB - permsA; val removedPerms = permsA - permsB
            // The section is left out when both sets are equal; permissions are printed in set
            // order, not sorted.
            if (addedPerms.isNotEmpty() || removedPerms.isNotEmpty()) {
                sb.appendLine("=== 权限变化 ===")
                addedPerms.forEach { sb.appendLine("  + $it") }
                removedPerms.forEach { sb.appendLine("  - $it") }
                sb.appendLine()
            }

            // 版本对比
            runCatching {
                val apkA = ApkModule.loadApkFile(fA)
                val apkB = ApkModule.loadApkFile(fB)
                sb.appendLine("=== 版本信息 ===")
                sb.appendLine("A: ${apkA.androidManifest.versionName} (${apkA.androidManifest.versionCode})")
                sb.appendLine("B: ${apkB.androidManifest.versionName} (${apkB.androidManifest.versionCode})")
            }

            McpToolResult(listOf(McpContent(type = "text", text = sb.toString())))
        } catch (e: Exception) { errorResult("apk_diff error: ${e.message}") }
    }

    /**
     * Marks the result with isError so callers can tell failures from a report.
     */
    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)), isError = true)
}
