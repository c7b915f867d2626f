/*
 * Implements a "tree" tool that turns a directory into an indented text listing plus a summary.
 * `tool` declares the JSON input schema. `execute` reads each argument with a default and asks
 * `FileUtils.buildTree` for a flat, pre-prefixed item list. It then renders one line per item,
 * counts directories, files and bytes, and truncates the tree text. The result is wrapped with
 * `formatMixedOutput` into an `McpToolResult`, and failures are turned into error results instead
 * of being thrown.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.io.FileNotFoundException

class TreeEngine : ToolEngine {
    override val tool = McpTool(
        name = "tree",
        description = "生成目录树。支持深度/数量限制、隐藏文件、排除目录、显示文件大小、仅目录模式、统计摘要。",
        inputSchema = buildJsonObject {
            // The schema has no "required" list, so every property may be omitted and `execute`
            // falls back to its own defaults.
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("path") {
                    put("type", "string"); put("description", "目录路径，默认当前工作目录或 .")
                }
                putJsonObject("max_depth") { put("type", "integer"); put("description", "") }
                putJsonObject("max_items") {
                    put("type", "integer")
                    put("description", "最大条目数，默认 500，超出截断")
                }
                putJsonObject("show_size") {
                    put("type", "boolean")
                    put("description", "是否在文件名后显示大小，默认 true")
                }
                putJsonObject("show_hidden") {
                    put("type", "boolean")
                    put("description", "是否显示隐藏文件，默认 false")
                }
                putJsonObject("dirs_only") {
                    put("type", "boolean")
                    put("description", "")
                }
                putJsonObject("exclude") {
                    put("type", "string")
                    put("description", "排除的目录名，逗号分隔，如 .git,build,.gradle")
                }
                putJsonObject("truncate_limit") {
                    put("type", "integer")
                    put("description", "输出截断长度上限，默认 10240")
                }
            }
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // Defaults applied when an argument is absent: path ".", depth 8, 500 items, sizes shown,
        // hidden entries skipped, files and directories both listed.
        val path = FileUtils.extractString(arguments?.get("path"), ".")
        val maxDepth = FileUtils.extractInt(arguments?.get("max_depth"), 8)
        val maxItems = FileUtils.extractInt(arguments?.get("max_items"), 500)
        val showSize = FileUtils.extractBool(arguments?.get("show_size"), true)
        val showHidden = FileUtils.extractBool(arguments?.get("show_hidden"), false)
        val dirsOnly = FileUtils.extractBool(arguments?.get("dirs_only"), false)
        val excludeRaw = FileUtils.extractString(arguments?.get("exclude"))
        // For example, " .git, build,,.gradle" becomes [".git", "build", ".gradle"]. An empty
        // string splits to a single "" that the filter drops, leaving no exclusions.
        val exclude = excludeRaw
            .split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val truncateLimit = FileUtils.extractInt(arguments?.get("truncate_limit"), FileUtils.TRUNCATE_LIMIT)

        return try {
            // `truncated` reports whether the item cap stopped the walk, which is separate from
            // the later text truncation.
            val (items, truncated) = FileUtils.buildTree(
                path, maxDepth, maxItems, showSize, showHidden, exclude
            )

            // The directory filter runs after `buildTree`, so `max_items` also counts files that
            // are then hidden. The totals below still use the unfiltered `items`.
            val filtered = if (dirsOnly) items.filter { it.isDirectory } else items

            if (filtered.isEmpty()) {
                okResult(FileUtils.formatMixedOutput("", buildJsonObject { put("", path) }))
            } else {
                val treeText = filtered.map { item ->
                    val sizeText = if (showSize && !item.isDirectory && item.size > 0) "(${FileUtils.formatSize(item.size)})" else ""
                    item.prefix + item.name + (if (sizeText.isNotEmpty()) " $sizeText" else "")
                }.joinToString("\n")

                // 统计摘要 (the root directory is not counted)
                val totalDirs = items.count { it.isDirectory } - 1
                val totalFiles = items.count { !it.isDirectory }
                val totalSize = items.filter { !it.isDirectory }.sumOf { it.size }

                // Only the tree text is cut to `truncateLimit`. The summary is prepended
                // afterwards, so it is never shortened.
                val (processed, isTruncated) = FileUtils.truncateText(treeText, truncateLimit)

                val summary = buildString {
                    append("$totalDirs$totalFiles")
                    // The total byte size is appended only when at least one file was counted and
                    // sizes are enabled.
                    if (totalFiles > 0 && showSize) append(FileUtils.formatSize(totalSize))
                    if (truncated) append("$maxItems")
                }

                val output = summary + "\n" + processed

                okResult(FileUtils.formatMixedOutput(output, buildJsonObject {
                    put("", path)
                    put("", totalDirs)
                    put("", totalFiles)
                    if (totalFiles > 0) put("", totalSize)
                    put("", maxDepth)
                    put("", maxItems)
                    put("", truncated)
                    put("", isTruncated)
                    if (isTruncated) put("", truncateLimit)
                    if (exclude.isNotEmpty()) put("", excludeRaw)
                }))
            }
        } catch (e: FileNotFoundException) {
            errorResult("$path")
        } catch (e: Exception) {
            errorResult("生成目录树失败: ${e.message}")
        }
    }

    private fun intArg(args: JsonObject?, key: String, default: Int): Int {
        return args?.get(key)?.toString()?.trim(*charArrayOf())?.toIntOrNull() ?: default
    }

    private fun boolArg(args: JsonObject?, key: String, default: Boolean): Boolean {
        return args?.get(key)?.toString()?.trim(*charArrayOf())?.lowercase()?.let {
            it == "true" || it == "1" || it == "yes"
        } ?: default
    }

    private fun okResult(text: String): McpToolResult =
        McpToolResult(content = listOf(McpContent("text", text)))

    /**
     * Error results carry the message as ordinary text content and are flagged only by `isError =
     * true`.
     */
    private fun errorResult(msg: String): McpToolResult =
        McpToolResult(content = listOf(McpContent("text", msg)), isError = true)
}
