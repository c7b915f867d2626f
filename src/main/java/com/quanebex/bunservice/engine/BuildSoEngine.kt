/*
 * Implements the build_so tool, which either lists earlier build outputs in a bunservice_sessions
 * directory under the expanded ~ path, or turns an edit session into one or more output files.
 * execute branches on action: "list" only scans that directory, and every other action needs
 * editSessionId and looks the session up through EditSessionManager. A non-empty outputs array
 * takes the multi-variant path through buildMany. Otherwise a single build runs, and this class
 * may write the JSON report beside the output itself. Every path returns a text McpToolResult,
 * with the error flag set on failure.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import com.quanebex.bunservice.engine.edit.EditSessionManager
import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * 构建 Patched SO 引擎。
 * - 支持 outputs 多变体构建
 * - 支持 skip / overwrite / rename 冲突策略
 * - 可选写出 .report.json
 * - 支持 list 列出已构建输出
 */
class BuildSoEngine : ToolEngine {
    /**
     * Only editSessionId is listed as required, but the list action reads just prefix and limit
     * and never touches it.
     */
    override val tool = McpTool(
        name = "build_so",
        description = "构建补丁后的 SO 到文件，或列出已构建输出。支持单次和多变体构建。",
        inputSchema = buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("action") {
                    put("type", "string")
                    put("description", "build（默认）| list")
                }
                putJsonObject("workspaceId") {
                    put("type", "string")
                    put("description", "工作区 ID（build）")
                }
                putJsonObject("editSessionId") {
                    put("type", "string")
                    put("description", "编辑会话 ID（build）")
                }
                putJsonObject("outputName") {
                    put("type", "string")
                    put("description", "输出文件名（build）")
                }
                putJsonObject("outputs") {
                    put("type", "array")
                    put("description", "多变体输出数组 [{outputName, conflictStrategy, writeReport}]")
                }
                putJsonObject("conflictStrategy") {
                    put("type", "string")
                    put("description", "skip | overwrite | rename（默认）")
                }
                putJsonObject("writeReport") {
                    put("type", "boolean")
                    put("description", "写入 patch-report JSON 副文件")
                }
                putJsonObject("prefix") {
                    put("type", "string")
                    put("description", "文件前缀过滤（list）")
                }
                putJsonObject("limit") {
                    put("type", "integer")
                    put("description", "最大条目数（list）")
                }
            }
            put("required", JsonArray(listOf(JsonPrimitive("editSessionId"))))
        }
    )

    override val heavy = true

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // Any action other than "list", including an unknown one, falls through to the build path.
        val action = FileUtils.extractString(arguments?.get("action"), "build")

        if (action == "list") {
            val prefix = FileUtils.extractString(arguments?.get("prefix"))
            val limit = FileUtils.extractInt(arguments?.get("limit"), 200)
            // Only the top level of this directory is scanned, and a missing directory gives the
            // same placeholder reply as an empty match.
            val sessionDir = File(FileUtils.expandPath("~"), "bunservice_sessions")
            if (!sessionDir.exists()) return okResult("(无已构建输出)")

            // A file is kept when its name contains ".patched" or ".edit-". The prefix filter is a
            // substring test, so "lib" also matches "mylib.patched". Files are then sorted newest
            // first and cut to limit (200 by default). listFiles returning null becomes an empty
            // list.
            val outputs = sessionDir.listFiles { file ->
                file.name.contains(".patched") || file.name.contains(".edit-")
            }?.filter { prefix.isEmpty() || it.name.contains(prefix) }
              ?.sortedByDescending { it.lastModified() }
              ?.take(limit) ?: emptyList()

            if (outputs.isEmpty()) return okResult("(无已构建输出)")

            // The count in the header is taken after the limit was applied, not before.
            val sb = StringBuilder("已构建输出 (${outputs.size}):\n")
            for (out in outputs) {
                sb.appendLine("  ${out.name}  (${FileUtils.formatSize(out.length())})  ${FileUtils.formatTime(out.lastModified())}")
            }
            return okResult(sb.toString().trimEnd())
        }

        val sessionId = FileUtils.extractString(arguments?.get("editSessionId"))
        if (sessionId.isEmpty()) return errorResult("缺少 editSessionId 参数")

        // The session is fetched once, before the branch, so both build paths report its revision
        // and patch count.
        val session = EditSessionManager.get(sessionId) ?: return errorResult("编辑会话不存在: $sessionId")
        // These defaults are used by the single build and also as per-variant fallbacks: strategy
        // "rename" and writeReport true.
        val defaultStrategy = FileUtils.extractString(arguments?.get("conflictStrategy"), "rename")
        val defaultWriteReport = FileUtils.extractBool(arguments?.get("writeReport"), true)

        val outputsArr = arguments?.get("outputs")
        // Only a non-empty JsonArray selects the multi-variant path; outputs of any other type is
        // ignored and the single build runs.
        if (outputsArr != null && outputsArr is JsonArray && outputsArr.size > 0) {
            try {
                val variants = mutableListOf<EditSessionManager.BuildVariant>()
                for (item in outputsArr) {
                    // Items that are not objects are skipped without an error. For example, ["a",
                    // {"outputName":"x"}] yields one variant.
                    if (item is JsonObject) {
                        variants.add(EditSessionManager.BuildVariant(
                            FileUtils.extractString(item["outputName"]),
                            FileUtils.extractString(item["conflictStrategy"], defaultStrategy),
                            FileUtils.extractBool(item["writeReport"], defaultWriteReport)
                        ))
                    }
                }
                if (variants.isEmpty()) return errorResult("outputs 数组为空或无有效条目")

                // The per-variant writeReport flag goes to buildMany, which returns reportPath
                // when a report was written. This method writes no report itself on this path.
                val results = EditSessionManager.buildMany(sessionId, variants)
                // The common checksums are computed from the session's working file, not from each
                // output, and are printed once below all variants.
                val editedBytes = session.file.readBytes()
                val editChecksums = EditSessionManager.checksums(editedBytes)

                val sb = StringBuilder()
                sb.appendLine("✓ 多变体构建完成 (${results.size})")
                sb.appendLine("──────────────────────────────")
                for ((i, r) in results.withIndex()) {
                    sb.appendLine("[$i] ${r.outputPath}")
                    sb.appendLine("  大小: ${FileUtils.formatSize(r.size)}")
                    sb.appendLine("  sha256: ${r.checksums.sha256}")
                    sb.appendLine("  md5: ${r.checksums.md5}")
                    sb.appendLine("  crc32: ${r.checksums.crc32}")
                    sb.appendLine("  策略: ${r.conflictStrategy}")
                    val reportPath = r.reportPath
                    if (reportPath != null) sb.appendLine("  报告: $reportPath")
                }
                sb.appendLine()
                sb.appendLine("── 公共校验 ──")
                sb.appendLine("  sha256: ${editChecksums.sha256}")
                sb.appendLine("  revision: ${session.revision}")
                sb.appendLine("  patches: ${session.patches.size}")

                return okResult(sb.toString().trimEnd())
            } catch (e: Exception) {
                return errorResult("多变体构建失败: ${e.message}")
            }
        }

        try {
            // An empty outputName is passed on unchanged, and EditSessionManager.build decides the
            // file name.
            val outputName = FileUtils.extractString(arguments?.get("outputName"))
            val outFile = EditSessionManager.build(sessionId, outputName, defaultStrategy)
            // As in the multi path, the checksums cover session.file bytes, not the bytes of
            // outFile.
            val editedBytes = session.file.readBytes()
            val ck = EditSessionManager.checksums(editedBytes)

            val sb = StringBuilder()
            sb.appendLine("✓ SO 构建完成")
            sb.appendLine("  输出: ${outFile.absolutePath}")
            sb.appendLine("  大小: ${FileUtils.formatSize(outFile.length())}")
            // This prints the strategy that was requested, not anything returned by build.
            sb.appendLine("  策略: $defaultStrategy")
            sb.appendLine("  sha256: ${ck.sha256}")
            sb.appendLine("  md5: ${ck.md5}")
            sb.appendLine("  crc32: ${ck.crc32}")
            sb.appendLine("  revision: ${session.revision}")
            sb.appendLine("  patches: ${session.patches.size}")

            if (defaultWriteReport) {
                // The report sits next to the output and is named after it, e.g. out.so gives
                // out.so.report.json.
                val reportFile = File(outFile.parentFile, "${outFile.name}.report.json")
                // The JSON is built by hand, line by line. Names, ids, hex and note are quoted,
                // while size, revision, counts, offset, crc32 and builtAt are written as bare
                // numbers.
                val reportJson = buildString {
                    appendLine("{")
                    appendLine("  \"output\": \"${outFile.name}\",")
                    appendLine("  \"size\": ${outFile.length()},")
                    appendLine("  \"sessionId\": \"${session.id}\",")
                    appendLine("  \"workspaceId\": \"${session.workspaceId}\",")
                    appendLine("  \"revision\": ${session.revision},")
                    appendLine("  \"snapshots\": ${session.snapshots.size},")
                    appendLine("  \"activePatches\": ${session.patches.size},")
                    appendLine("  \"undonePatches\": ${session.undone.size},")
                    appendLine("  \"checksums\": {")
                    appendLine("    \"sha256\": \"${ck.sha256}\",")
                    appendLine("    \"md5\": \"${ck.md5}\",")
                    appendLine("    \"crc32\": ${ck.crc32}")
                    appendLine("  },")
                    appendLine("  \"patches\": [")
                    for ((i, p) in session.patches.withIndex()) {
                        // Every entry except the last gets a trailing comma. With 3 patches,
                        // indices 0 and 1 get one. No patches gives an empty array.
                        val comma = if (i < session.patches.size - 1) "," else ""
                        // The note key is added only when the note is not blank.
                        appendLine("    {\"index\":$i,\"kind\":\"${p.kind}\",\"locator\":\"${p.locator}\",\"offset\":${p.fileOffset},\"oldHex\":\"${p.oldHex}\",\"newHex\":\"${p.newHex}\"${if (p.note.isNotBlank()) ",\"note\":\"${p.note}\"" else ""}}$comma")
                    }
                    appendLine("  ],")
                    appendLine("  \"builtAt\": ${System.currentTimeMillis()}")
                    appendLine("}")
                }
                // writeText replaces any existing report. If it throws, the catch reports a build
                // failure even though the output file was already built.
                reportFile.writeText(reportJson)
                sb.appendLine("  报告: ${reportFile.name}")
            }

            return okResult(sb.toString().trimEnd())
        } catch (e: Exception) {
            return errorResult("构建失败: ${e.message}")
        }
    }

    private fun okResult(text: String) = McpToolResult(listOf(McpContent("text", text)))
    /**
     * The second argument true marks the result as an error; okResult leaves it at its default.
     */
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent("text", msg)), true)
}
