/*
 * Implements the delete tool. execute reads path, recursive, pattern, dry_run and backup from the
 * JSON arguments and asks FileUtils for the items to remove. It then takes one of three routes: it
 * reports that nothing matched, returns a preview, or copies the top-level items into a .trash
 * folder and passes the list to FileUtils.executeDelete. Every outcome becomes one text
 * McpToolResult through okResult or errorResult. Each result carries a readable summary and a JSON
 * block, merged by FileUtils.formatMixedOutput.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult

import java.io.File
import java.io.FileNotFoundException

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * delete：删除文件或目录。
 *
 * 支持 dry_run 预览、pattern 过滤、自动备份到 .trash、大小统计。
 */
class DeleteEngine : ToolEngine {
    /**
     * Only path is required. The defaults named in the descriptions are text only; the defaults
     * that take effect are the ones passed to extractBool in execute.
     */
    override val tool = McpTool(
        name = "delete",
        description = "删除文件或目录。支持递归删除、" +
                "glob 过滤、dry_run 预览、自动备份（移入 .trash）、大小统计。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject {
                    put("type", "string")
                    put("description", "要删除的文件或目录路径")
                })
                put("recursive", buildJsonObject {
                    put("type", "boolean")
                    put("description", "目录是否递归删除，默认 true。false 时仅删空目录或文件。")
                })
                put("pattern", buildJsonObject {
                    put("type", "string")
                    put("description", "glob 过滤模式，仅删除匹配项。如 *.log、*.tmp")
                })
                put("dry_run", buildJsonObject {
                    put("type", "boolean")
                    put("description", "预览模式，只列出将删除的项不实际删除，默认 false")
                })
                put("backup", buildJsonObject {
                    put("type", "boolean")
                    put("description", "删除前自动备份到 path.trash/ 目录，默认 true")
                })
            })
            put("required", JsonArray(listOf(JsonPrimitive("path"))))
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val path = FileUtils.extractString(arguments?.get("path"))
        // An empty path is rejected before any file-system work.
        if (path.isEmpty()) return errorResult("path 不能为空")

        val recursive = FileUtils.extractBool(arguments?.get("recursive"), true)
        // An empty pattern becomes null, so the 过滤模式 key is added to any result only when a real
        // filter was given.
        val pattern = FileUtils.extractString(arguments?.get("pattern")).ifEmpty { null }
        val dryRun = FileUtils.extractBool(arguments?.get("dry_run"), false)
        val backup = FileUtils.extractBool(arguments?.get("backup"), true)

        return try {
            // Collection runs inside the try, so a lookup failure lands in the catches below with
            // the matching error text.
            val targets = FileUtils
                .collectDeleteItems(path, recursive, pattern)

            // Finding nothing to delete is not an error: the result is ok and carries only the
            // path and, if set, the pattern.
            if (targets.isEmpty()) {
                return okResult(
                    FileUtils.formatMixedOutput(
                        "无匹配项可删除",
                        buildJsonObject {
                            put("路径", path)
                            if (pattern != null) put("过滤模式", pattern)
                        }
                    )
                )
            }

            // Directory entries are summed too, so totalBytes includes whatever size
            // collectDeleteItems reports for them. fileCount plus dirCount always equals
            // targets.size.
            val totalBytes = targets.sumOf { it.size }
            val fileCount = targets.count { !it.isDirectory }
            val dirCount = targets.count { it.isDirectory }

            if (dryRun) {
                // Each preview line is icon, size, path. A directory leaves the size blank, giving
                // for example "[D]  /x/logs" with two spaces.
                val preview = targets.map { item ->
                    val icon = if (item.isDirectory) "[D]" else "[F]"
                    val size = if (item.isDirectory) "" else
                        FileUtils.formatSize(item.size)
                    "$icon $size ${item.path}"
                }
                // Returning here skips the backup and executeDelete steps entirely.
                return okResult(
                    FileUtils.formatMixedOutput(
                        "=== DRY RUN（预览，不实际删除）===\n${preview.joinToString("\n")}",
                        buildJsonObject {
                            put("路径", path)
                            put("预览模式", true)
                            put("将删除文件数", fileCount)
                            put("将删除目录数", dirCount)
                            put("将释放空间", totalBytes)
                            if (pattern != null) put("过滤模式", pattern)
                        }
                    )
                )
            }

            if (backup) {
                // The trash sits in .trash under the expanded path's parent. For a path
                // /sdcard/logs the trash is /sdcard/.trash, and the top item /sdcard/logs is
                // copied to /sdcard/.trash/logs. If the path has no parent, trashDir is null and
                // no copy is made.
                val expanded = File(
                    FileUtils.expandPath(path)
                )
                val trashDir = expanded.parentFile?.resolve(".trash")
                trashDir?.mkdirs()
                // Keep what is about to go under its path from the target's folder, so it can be got back;
                // an item inside another that is kept already comes along with it.
                trashDir?.absoluteFile?.let { trash ->
                    val paths = targets.map { it.path }.toSet()
                    // With targets /a/d and /a/d/x, only /a/d is copied, because /a/d/x has an
                    // ancestor in the set. This depends on the target path strings matching
                    // parentFile paths exactly.
                    targets.map { File(it.path) }
                        .filter { f -> generateSequence(f.parentFile) { it.parentFile }.none { it.path in paths } }
                        .forEach { it.copyRecursively(trash.resolve(it.relativeTo(trash.parentFile)), overwrite = true) }
                }
            }

            // executeDelete returns a pair: the count of targets it removed and the bytes that
            // freed.
            val (deletedCount, freedBytes) = FileUtils
                .executeDelete(targets)

            // Any target not counted as deleted is reported as failed. For example, 5 targets with
            // 3 deleted gives 2 failures, shown in the text and as 失败数.
            val failedCount = targets.size - deletedCount

            okResult(
                FileUtils.formatMixedOutput(
                    buildString {
                        append("删除完成：").append(deletedCount).append(" 项")
                        if (failedCount > 0) append("，失败 ").append(failedCount).append(" 项")
                        append("\n释放空间：").append(
                            FileUtils.formatSize(freedBytes)
                        )
                    },
                    buildJsonObject {
                        put("路径", path)
                        put("已删除数", deletedCount)
                        if (failedCount > 0) put("失败数", failedCount)
                        put("释放空间", freedBytes)
                        put("递归", recursive)
                        if (pattern != null) put("过滤模式", pattern)
                        // 已备份 echoes the backup argument, not whether a copy was actually made.
                        put("已备份", backup)
                    }
                )
            )
        } catch (e: FileNotFoundException) {
            // This catch must come before the general one; otherwise a missing file would be
            // reported with the generic 删除失败 text.
            errorResult("文件不存在: $path")
        } catch (e: Exception) {
            errorResult("删除失败: ${e.message}")
        }
    }

    /**
     * Strips quotes and lowercases the value, then accepts true, 1 or yes; any other present value
     * is false. Only a missing key or null arguments yields the default.
     */
    private fun boolArg(args: JsonObject?, key: String, default: Boolean): Boolean {
        val v = args?.get(key)?.toString()?.trim('"')?.lowercase() ?: return default
        return v == "true" || v == "1" || v == "yes"
    }

    /**
     * Both helpers wrap one text content item and differ only in isError.
     */
    private fun okResult(text: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = text)), isError = false
    )

    private fun errorResult(msg: String) = McpToolResult(
        content = listOf(McpContent(type = "text", text = msg)), isError = true
    )
}
