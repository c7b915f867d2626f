/*
 * Exposes the directory-listing tool. execute reads optional arguments with defaults, gets
 * filtered entries from FileUtils.listDirectory, sorts them and renders one line per entry. It
 * then truncates the listing and puts a header with directory and file counts in front. The text
 * is combined with a JSON metadata object through FileUtils.formatMixedOutput. Failures become
 * error results rather than thrown exceptions.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.io.FileNotFoundException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 列出目录内容。
 *
 * 支持 glob 过滤、隐藏文件、排序、仅目录/仅文件过滤、详细信息模式。
 */
class ListDirEngine : ToolEngine {
    /**
     * The input schema lists no required property, so every argument may be omitted, and execute
     * supplies its own default for each one.
     */
    override val tool = McpTool(
        name = "ls",
        description = "列出目录内容。支持 glob 过滤、隐藏文件、排序、详细信息（大小/权限/修改时间）、仅目录/仅文件、递归统计。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject {
                    put("type", "string")
                    put("description", "目录路径，默认当前工作目录或 .")
                })
                put("pattern", buildJsonObject {
                    put("type", "string")
                    put("description", "glob 过滤模式，如 *.kt、*.txt，默认不过滤")
                })
                put("show_hidden", buildJsonObject {
                    put("type", "boolean")
                    put("description", "是否显示隐藏文件（.开头），默认 false")
                })
                put("long_format", buildJsonObject {
                    put("type", "boolean")
                    put("description", "是否显示详细信息（大小/权限/修改时间），默认 true")
                })
                put("dirs_only", buildJsonObject {
                    put("type", "boolean")
                    put("description", "")
                })
                put("files_only", buildJsonObject {
                    put("type", "boolean")
                    put("description", "仅显示文件，默认 false")
                })
                put("sort_by", buildJsonObject {
                    put("type", "string")
                    put("description", "排序方式：name（默认）、size、date。desc 后缀降序，如 size_desc")
                })
                put("truncate_limit", buildJsonObject {
                    put("type", "integer")
                    put("description", "输出截断长度上限，默认 10240")
                })
            })
        },
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        // A null arguments object counts as every argument being absent, so each extractor falls
        // back to its default.
        val path = FileUtils.extractString(arguments?.get("path"), ".")
        // A blank pattern becomes null, so listDirectory gets no filter instead of an empty glob;
        // the metadata later writes it back as an empty string.
        val pattern = FileUtils.extractString(arguments?.get("pattern")).takeIf { it.isNotEmpty() }
        val showHidden = FileUtils.extractBool(arguments?.get("show_hidden"), false)
        val longFormat = FileUtils.extractBool(arguments?.get("long_format"), true)
        val dirsOnly = FileUtils.extractBool(arguments?.get("dirs_only"), false)
        val filesOnly = FileUtils.extractBool(arguments?.get("files_only"), false)
        val sortBy = FileUtils.extractString(arguments?.get("sort_by"), "name")
        val truncateLen = FileUtils.extractInt(arguments?.get("truncate_limit"), FileUtils.TRUNCATE_LIMIT)

        return try {
            val entries = FileUtils.listDirectory(
                path = path,
                showHidden = showHidden,
                pattern = pattern,
                dirsOnly = dirsOnly,
                filesOnly = filesOnly,
            )

            // 排序
            val desc = sortBy.endsWith("_desc")
            // A _desc suffix flips the order: size_desc gives desc = true and baseSort = size. Any
            // unrecognised base, such as foo, falls through to the name branch.
            val baseSort = if (desc) sortBy.removeSuffix("_desc") else sortBy
            // Only the ascending name sort puts directories first, because compareByDescending on
            // isDirectory ranks true above false before ordering by name. name_desc sorts purely
            // by name, mixing directories and files. Kotlin's sorts are stable, so entries with
            // equal size or date keep listDirectory's order.
            val sorted = when (baseSort) {
                "size" -> if (desc) entries.sortedByDescending { it.size } else entries.sortedBy { it.size }
                "date" -> if (desc) entries.sortedByDescending { it.lastModified } else entries.sortedBy { it.lastModified }
                else -> if (desc) entries.sortedByDescending { it.name } else entries.sortedWith(compareByDescending<FileUtils.DirEntry> { it.isDirectory }.thenBy { it.name })
            }

            // An empty listing returns early, so the counting and header code below always sees at
            // least one entry.
            if (sorted.isEmpty()) {
                return okResult(
                    FileUtils.formatMixedOutput(
                        "",
                        buildJsonObject {
                            put("", path)
                            put("", 0)
                        },
                    ),
                )
            }

            val dirCount = sorted.count { it.isDirectory }
            val fileCount = sorted.count { !it.isDirectory }
            // Only files are summed: with files of 100 and 50 bytes plus any number of
            // directories, totalSize is 150.
            val totalSize = sorted.filter { !it.isDirectory }.sumOf { it.size }

            val listing = sorted.map { entry ->
                if (longFormat) {
                    val type = if (entry.isDirectory) "" else ""
                    // formatSize is called only for files; directories never go through it.
                    val sizeStr = if (entry.isDirectory) "" else FileUtils.formatSize(entry.size)
                    String.format(
                        "",
                        type,
                        entry.permissions,
                        sizeStr,
                        FileUtils.formatTime(entry.lastModified),
                        entry.name,
                    )
                } else {
                    (if (entry.isDirectory) "" else "") + entry.name
                }
            }.joinToString("\n")

            // Only the entry lines are truncated. The header is attached afterwards, so its counts
            // cover every entry even when the listing is cut.
            val (output, truncated) = FileUtils.truncateText(listing, truncateLen)

            val header = if (longFormat) {
                "" + dirCount +
                    "" + fileCount +
                    "" + FileUtils.formatSize(totalSize)
            } else {
                "" + dirCount + "" + fileCount
            }

            val full = header + "\n" + output

            okResult(
                FileUtils.formatMixedOutput(
                    full,
                    buildJsonObject {
                        put("", path)
                        put("", dirCount)
                        put("", fileCount)
                        // Total size is included only when at least one file exists, and the limit
                        // only when truncation happened, so readers must treat both keys as
                        // optional.
                        if (fileCount > 0) put("", totalSize)
                        put("", pattern ?: "")
                        put("", truncated)
                        if (truncated) put("", truncateLen)
                    },
                ),
            )
        } catch (e: FileNotFoundException) {
            // This handler must stay above the generic one, because the first matching catch wins;
            // if moved below, a missing path would get the generic message.
            return errorResult("" + path)
        } catch (e: Exception) {
            // Any other exception from listing, sorting or formatting is turned into an error
            // result carrying its message instead of propagating.
            return errorResult("列出目录失败: ${e.message}")
        }
    }

    private fun intArg(args: JsonObject?, key: String, default: Int): Int {
        return args?.get(key)?.toString()
            ?.trim(*charArrayOf())?.toIntOrNull() ?: default
    }

    private fun boolArg(args: JsonObject?, key: String, default: Boolean): Boolean {
        return args?.get(key)?.toString()?.trim(*charArrayOf())?.lowercase()?.let {
            it == "true" || it == "1" || it == "yes"
        } ?: default
    }

    /**
     * Both helpers wrap a single text content; errorResult differs only by setting isError, which
     * lets the receiver tell failures from listings.
     */
    private fun okResult(text: String) = McpToolResult(listOf(McpContent(type = "text", text = text)))
    private fun errorResult(msg: String) = McpToolResult(listOf(McpContent(type = "text", text = msg)), isError = true)
}
