/*
 * Compares two shared-object binaries held in workspaces and reports how they differ as text.
 * Either side can be replaced by the current file of an edit session. Both byte arrays are written
 * to temporary files so that ElfParser can read them. The code then builds three views: runs of
 * differing bytes, function sizes compared through dynamic symbols, and section sizes. Temporary
 * files are deleted in a finally block, and any exception from the parsing or reporting stage
 * becomes an error result.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import java.io.File
import kotlin.math.min
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class DiffSoEngine : ToolEngine {
    override val heavy: Boolean get() = true

    /**
     * Only workspaceId and workspaceIdB are required; the session IDs and limit may be left out.
     */
    override val tool = McpTool(
        name = "diff_so",
        description = "结构化差异对比（字节级差异 + 函数级相似度）。对比两个 SO 版本，支持编辑会话。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("workspaceId") { put("type", "string"); put("description", "工作区 A ID") }
                putJsonObject("editSessionId") { put("type", "string"); put("description", "编辑会话 A ID（可选，对比补丁后的版本）") }
                putJsonObject("workspaceIdB") { put("type", "string"); put("description", "工作区 B ID") }
                putJsonObject("editSessionIdB") { put("type", "string"); put("description", "编辑会话 B ID（可选）") }
                putJsonObject("limit") { put("type", "integer"); put("description", "最大 diff hunks (0=全部)") }
            }
            put("required", JsonArray(listOf(JsonPrimitive("workspaceId"), JsonPrimitive("workspaceIdB"))))
        },
    )

    /**
     * Missing arguments, unknown workspaces and unknown sessions each return an error result at
     * once, before any file is parsed.
     */
    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val wsId = FileUtils.extractString(arguments?.get("workspaceId"))
        if (wsId.isEmpty()) return errorResult("缺少 workspaceId 参数")
        val wsIdB = FileUtils.extractString(arguments?.get("workspaceIdB"))
        if (wsIdB.isEmpty()) return errorResult("缺少 workspaceIdB 参数")

        val sessionIdA = FileUtils.extractString(arguments?.get("editSessionId"))
        val sessionIdB = FileUtils.extractString(arguments?.get("editSessionIdB"))
        // When limit is absent the default is 100; 0 means every hunk is listed.
        val limit = FileUtils.extractInt(arguments?.get("limit"), 100)

        val wsA = WorkspaceManager.get(wsId) ?: return errorResult("工作区 A 不存在: $wsId")
        val wsB = WorkspaceManager.get(wsIdB) ?: return errorResult("工作区 B 不存在: $wsIdB")

        // A given session ID replaces the workspace file with no fallback, so an unknown session
        // is an error. Workspace A must still exist, because its file name labels the report.
        val bytesA = if (sessionIdA.isNotEmpty()) {
            EditSessionManager.get(sessionIdA)?.file?.readBytes() ?: return errorResult("编辑会话 A 不存在: $sessionIdA")
        } else wsA.file.readBytes()

        val bytesB = if (sessionIdB.isNotEmpty()) {
            EditSessionManager.get(sessionIdB)?.file?.readBytes() ?: return errorResult("编辑会话 B 不存在: $sessionIdB")
        } else wsB.file.readBytes()

        return try {
            // ElfParser takes a File, so the chosen bytes (possibly from a session) are copied
            // into fresh temp files rather than parsed in place.
            val tempA = File.createTempFile("diff_a", ".so")
            val tempB = File.createTempFile("diff_b", ".so")
            tempA.writeBytes(bytesA); tempB.writeBytes(bytesB)
            try {
                val parserA = ElfParser(tempA); val parserB = ElfParser(tempB)

                val sha256A = EditSessionManager.sha256(bytesA)
                val sha256B = EditSessionManager.sha256(bytesB)

                // 字节级差异
                val size = bytesA.size
                val sizeB = bytesB.size
                val minSize = min(size, sizeB)
                val diffHunks = mutableListOf<Triple<Int, Int, ByteArray>>() // offset, length, newBytes
                // Scans the shared length and records each maximal run of unequal bytes as
                // (offset, length, B's bytes). Example: A = 01 02 03 04 and B = 01 FF FE 04 give
                // one hunk (1, 2, FF FE).
                var i = 0
                while (i < minSize) {
                    if (bytesA[i] != bytesB[i]) {
                        val start = i
                        while (i < minSize && bytesA[i] != bytesB[i]) { i++ }
                        diffHunks.add(Triple(start, i - start, bytesB.copyOfRange(start, i)))
                    } else i++
                }
                // Only bytes that B has beyond A become a tail hunk at minSize. If A is longer,
                // extra is 0, and the shrink shows only in the size line.
                if (size != sizeB) {
                    val extra = kotlin.math.max(0, sizeB - minSize)
                    if (extra > 0) diffHunks.add(Triple(minSize, extra, bytesB.copyOfRange(minSize, sizeB)))
                }

                // 函数级相似度
                val funcsA = parserA.listFunctions().associateBy { it.name }
                val funcsB = parserB.listFunctions().associateBy { it.name }
                val commonFuncs = funcsA.keys.intersect(funcsB.keys)
                val onlyA = funcsA.keys - funcsB.keys
                val onlyB = funcsB.keys - funcsA.keys
                var sameSize = 0; var diffSize = 0
                val sizeChanged = mutableListOf<Triple<String, Long, Long>>() // name, sizeA, sizeB
                // Sizes come from the first dynamic symbol with each name, not from the
                // listFunctions entries. A common name missing from either symbol table adds to
                // neither counter but still counts in funcTotal.
                for (name in commonFuncs) {
                    val symA = parserA.dynamicSymbols.firstOrNull { it.name == name }
                    val symB = parserB.dynamicSymbols.firstOrNull { it.name == name }
                    if (symA != null && symB != null) {
                        if (symA.size == symB.size) sameSize++ else {
                            diffSize++
                            sizeChanged.add(Triple(name, symA.size, symB.size))
                        }
                    }
                }
                val funcTotal = commonFuncs.size
                // Example: 8 common functions with 6 equal sizes give 75.0. With no common
                // functions the result is 0.0, which avoids dividing by zero.
                val similarity = if (funcTotal > 0) (sameSize.toDouble() / funcTotal) * 100 else 0.0

                // 段级差异
                val sectionsA = parserA.sections.associate { it.name to it.size }
                val sectionsB = parserB.sections.associate { it.name to it.size }
                val commonSections = sectionsA.keys.intersect(sectionsB.keys)
                val sizeChangedSections = commonSections.filter { sectionsA[it] != sectionsB[it] }

                // Turns limit 0 into the full hunk count, so take() keeps them all.
                val actualLimit = if (limit == 0) diffHunks.size else limit

                val sb = StringBuilder()
                sb.appendLine("SO 差异对比")
                sb.appendLine("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
                sb.appendLine("A: ${wsA.file.name} (${FileUtils.formatSize(size.toLong())})  sha256: ${sha256A.take(16)}...")
                if (sessionIdA.isNotEmpty()) sb.appendLine("  (编辑会话: $sessionIdA)")
                sb.appendLine("B: ${wsB.file.name} (${FileUtils.formatSize(sizeB.toLong())})  sha256: ${sha256B.take(16)}...")
                if (sessionIdB.isNotEmpty()) sb.appendLine("  (编辑会话: $sessionIdB)")
                sb.appendLine()
                sb.appendLine("── 字节级 ──")
                // %+d always shows the sign, for example +16 for growth or -8 for shrinkage.
                sb.appendLine("A 大小: $size  B 大小: $sizeB  差异: ${String.format("%+d", sizeB - size)}")
                sb.appendLine("差异 ranges: ${diffHunks.size}")
                sb.appendLine("差异字节总数: ${diffHunks.sumOf { it.second }}")
                for ((offset, length, newData) in diffHunks.take(actualLimit)) {
                    // Old bytes are cut from A and clamped to its length. For a tail hunk the
                    // offset equals A's size, so oldHex comes from an empty range.
                    val oldHex = EditSessionManager.hexBytes(bytesA.copyOfRange(offset.coerceAtMost(bytesA.size), min(offset + length, bytesA.size)))
                    val newHex = EditSessionManager.hexBytes(newData)
                    sb.appendLine("  0x${String.format("%08x", offset)} ($length B): $oldHex → $newHex")
                }
                // Says how many hunks were left out and how to show them all.
                if (diffHunks.size > actualLimit) sb.appendLine("  ... (${diffHunks.size - actualLimit} 更多, 使用 limit=0 查看全部)")
                sb.appendLine()
                sb.appendLine("── 函数级 ──")
                sb.appendLine("A 函数: ${funcsA.size}  B 函数: ${funcsB.size}  共有: $funcTotal")
                sb.appendLine("相同大小: $sameSize  不同大小: $diffSize")
                sb.appendLine("相似度: ${String.format("%.1f", similarity)}%")

                // Only the first 10 names of each one-sided set are printed, with the full count
                // in brackets.
                if (onlyA.isNotEmpty()) sb.appendLine("仅 A 有 (${onlyA.size}): ${onlyA.take(10).joinToString(", ")}")
                if (onlyB.isNotEmpty()) sb.appendLine("仅 B 有 (${onlyB.size}): ${onlyB.take(10).joinToString(", ")}")
                if (sizeChanged.isNotEmpty()) {
                    sb.appendLine("大小变化 (${sizeChanged.size}):")
                    // At most 15 size changes are shown, each with a signed delta computed as B
                    // minus A.
                    for ((name, sa, sizeOfB) in sizeChanged.take(15)) {
                        sb.appendLine("  $name: $sa → $sizeOfB (${String.format("%+d", sizeOfB - sa)})")
                    }
                }

                sb.appendLine()
                sb.appendLine("── 节区级 ──")
                sb.appendLine("A 节区: ${sectionsA.size}  B 节区: ${sectionsB.size}  共有: ${commonSections.size}")
                if (sizeChangedSections.isNotEmpty()) {
                    sb.appendLine("大小变化 (${sizeChangedSections.size}):")
                    for (s in sizeChangedSections.take(10)) {
                        sb.appendLine("  $s: ${sectionsA[s]} → ${sectionsB[s]}")
                    }
                }

                // trimEnd drops the trailing newline left by the last appendLine.
                okResult(sb.toString().trimEnd())
            } finally { tempA.delete(); tempB.delete() }
        } catch (e: Exception) { errorResult("差异对比失败: ${e.message}") }
    }


    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    /**
     * Same single text content as okResult, but passes true as the second constructor argument.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
