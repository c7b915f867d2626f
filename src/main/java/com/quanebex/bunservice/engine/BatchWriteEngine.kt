/*
 * Writes a batch of files in one call and reports on the outcome. execute checks the files array
 * and reads the options with their defaults. When show_diff is on, it reads the current text of
 * each existing target before anything is written. It then hands the whole list to
 * FileUtils.batchWrite and turns the per-file results into summary counts, one line per file and
 * optional unified diffs. The text is cut to truncate_limit and returned together with a metadata
 * object.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * BatchWriteEngine: 批量写入多个文件
 *
 * 特性：
 * - 批量写入：接收多个 {path, content}
 * - 自动备份：可配置 backup=false 跳过
 * - Diff 预览：对已存在的文件展示 unified diff（可配置 show_diff=false 跳过）
 * - 部分失败不阻断：每个文件单独记录成功或失败
 * - 输出截断：上限由 truncate_limit 指定，默认 10240
 * - 自动创建父目录：可配置
 */
class BatchWriteEngine : ToolEngine {

    /**
     * Only files is required by the schema. The optional flags get their defaults inside execute,
     * not from the schema.
     */
    override val tool = McpTool(
        name = "batch_write",
        description = "批量写入多个文件。支持自动备份、自动创建父目录、每文件独立错误处理、统一 diff 输出。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("files", buildJsonObject {
                    put("type", "array")
                    put("description", "文件列表，每项含 path 和 content")
                    put("items", buildJsonObject {
                        put("type", "object")
                        put("properties", buildJsonObject {
                            put("path", buildJsonObject { put("type", "string"); put("description", "文件路径，支持 ~ 和相对路径") })
                            put("content", buildJsonObject { put("type", "string"); put("description", "") })
                        })
                    })
                })
                put("backup", buildJsonObject { put("type", "boolean"); put("description", "") })
                put("create_dirs", buildJsonObject { put("type", "boolean"); put("description", "自动创建父目录，默认 true") })
                put("show_diff", buildJsonObject { put("type", "boolean"); put("description", "对已存在文件输出 unified diff，默认 true") })
                put("truncate_limit", buildJsonObject { put("type", "integer"); put("description", "输出截断长度上限，默认 10240") })
            })
            put("required", JsonArray(listOf(JsonPrimitive("files"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // 解析文件列表
        val filesArray = arguments?.get("files") as? JsonArray
        // A missing, non-array or empty files value ends the call here, before any disk access.
        if (filesArray == null || filesArray.isEmpty()) {
            return errorResult("")
        }

        // backup, create_dirs and show_diff default to true when absent. truncate_limit falls back
        // to FileUtils.TRUNCATE_LIMIT.
        val backup = FileUtils.extractBool(arguments?.get("backup"), true)
        val createDirs = FileUtils.extractBool(arguments?.get("create_dirs"), true)
        val showDiff = FileUtils.extractBool(arguments?.get("show_diff"), true)
        val truncateLimit = FileUtils.extractInt(arguments?.get("truncate_limit"), FileUtils.TRUNCATE_LIMIT)

        // 转换为 List<Pair<String, String>>
        val files = mutableListOf<Pair<String, String>>()
        for (element in filesArray) {
            // Items that are not objects are skipped silently. A list such as [1, 2] therefore
            // leaves files empty and reaches the error below.
            val obj = element as? JsonObject ?: continue
            val path = FileUtils.extractString(obj["path"])
            val content = FileUtils.extractString(obj["content"])
            // One item without a path rejects the whole call before anything is written. Input
            // checking is all-or-nothing, while writing is handled per file.
            if (path.isEmpty()) {
                return errorResult("files 列表中有项缺少 path")
            }
            files.add(path to content)
        }

        if (files.isEmpty()) {
            return errorResult("没有有效的文件项")
        }

        // 收集旧内容用于 diff（写前读取）
        val oldContents = mutableMapOf<String, String>()
        // This snapshot must come before batchWrite, because afterwards the file already holds the
        // new text. It is keyed by the path string as given, so the lookup during diffing finds it
        // only when item.path equals that string.
        if (showDiff) {
            for ((path, _) in files) {
                val expandedPath = FileUtils.expandPath(path)
                val file = File(expandedPath)
                // Missing paths and directories get no entry, so they never get a diff.
                if (file.exists() && file.isFile) {
                    oldContents[path] = file.readText()
                }
            }
        }

        // 批量写入
        val results = FileUtils.batchWrite(files, backup, createDirs)

        // 构建输出
        val successCount = results.count { it.success }
        // Example: three items, one new and written, one existing and written, one existing that
        // failed. This gives success 2, fail 1, new 1, modified 1.
        val failCount = results.count { !it.success }
        // Counts items that did not exist before, whether or not their write succeeded.
        val newFiles = results.count { !it.existed }
        val modifiedFiles = results.count { it.existed && it.success }
        // Only successful writes add their bytes to the total.
        val totalSize = results.filter { it.success }.sumOf { it.bytes }

        // 每个文件的结果行
        val resultLines = results.map { item ->
            val icon = if (item.success) "" else "FAIL"
            val status = if (item.existed) "" else ""
            val sizeText = FileUtils.formatSize(item.bytes.toLong())
            // The error text, if any, is added in brackets after the path on that file's line.
            val errorInfo = item.error?.let { " [$it]" } ?: ""
            "$icon $status $sizeText  ${item.path}$errorInfo"
        }

        // 统一 diff 输出（涵盖所有已存在且成功的文件）
        val diffParts = mutableListOf<String>()
        if (showDiff) {
            for (item in results) {
                // Only files that existed and were written successfully are diffed. Any file
                // without a snapshot is skipped.
                if (!item.success || !item.existed) continue
                val oldContent = oldContents[item.path] ?: continue
                val diff = FileUtils.unifiedDiff(oldContent, item.content, item.path, item.path)
                // An empty diff adds no section.
                if (diff.isNotEmpty()) {
                    diffParts.add("--- ${item.path} ---\n$diff")
                }
            }
        }

        // The summary comes first, then the per-file lines, and the diffs come last. When
        // truncation happens, the diffs are the first part to be lost.
        val response = buildString {
            append("批量写入完成：成功 $successCount")
            if (failCount > 0) append("$failCount")
            append("$newFiles$modifiedFiles")
            append("${FileUtils.formatSize(totalSize.toLong())}\n\n")
            append(resultLines.joinToString("\n"))
            if (diffParts.isNotEmpty()) {
                append("")
                append(diffParts.joinToString("\n\n"))
            }
        }

        // 截断
        val (bounded, isTruncated) = FileUtils.truncateText(response, truncateLimit)
        val meta = buildJsonObject {
            put("", files.size)
            put("", successCount)
            if (failCount > 0) put("", failCount)
            put("", newFiles)
            put("", modifiedFiles)
            put("", totalSize)
            put("", backup)
            put("", isTruncated)
            // The limit is written to the metadata only when the text was actually cut.
            if (isTruncated) put("", truncateLimit)
        }

        // This result carries no error flag even if every file failed. Failures show only in the
        // text and the counts.
        return okResult(FileUtils.formatMixedOutput(bounded, meta))
    }

    // ── 参数解析 ──

    private fun intArg(args: JsonObject?, key: String, default: Int): Int {
        val el = args?.get(key) ?: return default
        return el.toString().trim(*charArrayOf()).toIntOrNull() ?: default
    }

    private fun boolArg(args: JsonObject?, key: String, default: Boolean): Boolean {
        val el = args?.get(key) ?: return default
        val s = el.toString().trim(*charArrayOf()).lowercase()
        return s == "true" || s == "1" || s == "yes"
    }

    // ── 结果构造 ──

    private fun okResult(text: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = text))
    )

    /**
     * Used only for input problems found before any write starts.
     */
    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)),
        isError = true
    )
}
