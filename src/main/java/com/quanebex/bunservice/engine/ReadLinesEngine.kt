/*
 * Serves an MCP tool that returns an inclusive, 0-based range of a file's lines, each labeled with
 * its line number, alongside a JSON summary. execute reads all lines through FileUtils and lets a
 * positive tail_lines replace the range with the last N lines. It then checks and clamps the
 * bounds and applies max_lines, max_chars and truncate_limit in that order before combining text
 * and summary with FileUtils.formatMixedOutput. Bounds are checked only after the file is read, so
 * a missing file is reported before bad line numbers.
 */
package com.quanebex.bunservice.engine

import com.quanebex.bunservice.core.server.McpContent
import com.quanebex.bunservice.core.server.McpTool
import com.quanebex.bunservice.core.server.McpToolResult
import java.io.FileNotFoundException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.math.max

/**
 * 读取指定行范围（0-based，与 Python 列表索引一致）。
 * 警告：start_line 是 0-based！第一行是 0。
 */
class ReadLinesEngine : ToolEngine {

    override val tool = McpTool(
        name = "read_lines",
        description = "读取文件的指定行范围（0-based，与 Python 列表索引一致）。",
        inputSchema = buildJsonObject {
            put("type", "object")
            put("properties", buildJsonObject {
                put("path", buildJsonObject { put("type", "string"); put("description", "文件路径，支持 ~ 展开") })
                put("start_line", buildJsonObject { put("type", "integer"); put("description", "起始行号（包含），默认 0") })
                put("end_line", buildJsonObject {
                    put("type", "integer")
                    put("description", "结束行号（包含），-1 或不传表示到文件末尾")
                })
                put("max_lines", buildJsonObject { put("type", "integer"); put("description", "限制返回的最大行数") })
                put("max_chars", buildJsonObject { put("type", "integer"); put("description", "限制返回的最大字符数（保留尾部）") })
                put("tail_lines", buildJsonObject { put("type", "integer"); put("description", "若指定，读取文件末尾最后 N 行，忽略 start_line/end_line") })
                put("truncate_limit", buildJsonObject { put("type", "integer"); put("description", "输出截断长度上限，默认 10240") })
            })
            // Only path is required; max_lines, max_chars and tail_lines act only when positive,
            // so their -1 defaults leave them off.
            put("required", buildJsonArray { add(JsonPrimitive("path")) })
        }
    )

    override suspend fun execute(arguments: JsonObject?): McpToolResult {
        val path = FileUtils.extractString(arguments?.get("path"))
        if (path.isEmpty()) return errorResult("path 不能为空")

        var startLine = FileUtils.extractInt(arguments?.get("start_line"), 0)
        var endLine = FileUtils.extractInt(arguments?.get("end_line"), -1)
        val maxLines = FileUtils.extractInt(arguments?.get("max_lines"), -1)
        var maxChars = FileUtils.extractInt(arguments?.get("max_chars"), -1)
        val tailLines = FileUtils.extractInt(arguments?.get("tail_lines"), -1)
        val truncateLimit = FileUtils.extractInt(arguments?.get("truncate_limit"), FileUtils.TRUNCATE_LIMIT)

        return try {
            val allLines = FileUtils.readFileLines(path)
            val totalLines = allLines.size

            // An empty file succeeds and returns before any bound check runs.
            if (totalLines == 0) {
                return okResult(FileUtils.formatMixedOutput("文件为空", buildJsonObject {
                    put("路径", path); put("总行数", 0)
                }))
            }

            // tail_lines overrides both bounds: 10 lines with tail_lines 3 give 7..9, and
            // tail_lines 20 clamps the start to 0.
            if (tailLines > 0) {
                startLine = max(0, totalLines - tailLines)
                endLine = totalLines - 1
            }

            if (startLine < 0) return errorResult("起始行号必须 >= 0")
            if (endLine < -1) return errorResult("结束行号必须 >= -1")

            // End -1 or past the file means the last line, so end_line 500 on 10 lines becomes 9.
            if (endLine == -1 || endLine >= totalLines) {
                endLine = totalLines - 1
            }

            if (startLine > endLine) {
                return errorResult("起始行 $startLine 大于结束行 $endLine")
            }
            if (startLine >= totalLines) {
                return errorResult("起始行 $startLine 超出文件范围（共 $totalLines 行）")
            }

            // subList's end is exclusive, hence endLine + 1.
            var selected = allLines.subList(startLine, endLine + 1)
            // Keeps the first max_lines lines and moves endLine to match: range 10..49 with
            // max_lines 5 returns 10..14.
            if (maxLines > 0 && selected.size > maxLines) {
                selected = selected.subList(0, maxLines)
                endLine = startLine + maxLines - 1
            }

            // Labels add startLine to the index so they show file positions, not positions in the
            // slice.
            val lines = selected.mapIndexed { index, line -> "%4d | %s".format(index + startLine, line.trimEnd()) }
            var output = lines.joinToString("\n")

            // The "..." prefix counts toward max_chars: 10 yields "..." plus the last 7
            // characters, and 3 or less leaves only "..."; the cut may fall mid-line and endLine
            // is not changed.
            if (maxChars > 0 && output.length > maxChars) {
                val prefix = "..."
                maxChars = max(0, maxChars - prefix.length)
                output = prefix + output.takeLast(maxChars)
            }

            // truncate_limit is applied last, to the already trimmed text; the summary lists the
            // limit only when truncation happened.
            val (textPart, truncated) = FileUtils.truncateText(output, truncateLimit)
            okResult(FileUtils.formatMixedOutput(textPart, buildJsonObject {
                put("路径", path)
                put("总行数", totalLines)
                put("起始行", startLine)
                put("结束行", endLine)
                put("实际返回行数", selected.size)
                put("截断", truncated)
                if (truncated) put("截断限制", truncateLimit)
            }))
        } catch (e: FileNotFoundException) {
            errorResult("文件未找到 $path")
        } catch (e: Exception) {
            errorResult("读取失败: ${e.message}")
        }
    }

    private fun intArg(args: JsonObject?, key: String, default: Int): Int {
        args?.get(key)?.let { el ->
            el.toString().trim('"').toIntOrNull()?.let { return it }
        }
        return default
    }

    private fun okResult(text: String) = McpToolResult(content = listOf(McpContent("text", text)))
    private fun errorResult(msg: String) = McpToolResult(content = listOf(McpContent("text", msg)), isError = true)
}
